/*
 * Base activity for screens: above KitKat it applies a keyboard-resize workaround and a
 * translucent status bar, then sets up swipe-to-go-back before the platform onCreate runs. The
 * helper built in initSwipeBackFinish is shared state read by the back-press and swipe callbacks,
 * so subclasses get edge-swipe finishing and swipe-aware back handling with no extra code.
 */
package com.melmetor.wanchang.business.base

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper

import com.google.gson.Gson
import com.melmetor.wanchang.R
import com.melmetor.wanchang.util.AndroidBug5497Workaround
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 基类的ui
 */
open class BaseUI : AppCompatActivity(), BGASwipeBackHelper.Delegate {

    /**
     * toolbar
     */
    protected var mToolbar: Toolbar? = null

    /**
     * json
     */
    @get:JvmName("gson") val gson = Gson()
    /**
     * The JvmName on the property getter keeps it from clashing on the JVM with this explicit
     * getGson().
     */
    fun getGson() = gson

    /**
     * 滑动返回
     */
    protected lateinit var mSwipeBackHelper: BGASwipeBackHelper

    override fun onCreate(savedInstanceState: Bundle?) {

        // Strictly above KitKat, so KitKat and older get neither the workaround nor the
        // translucent bar.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
            AndroidBug5497Workaround.assistActivity(this.findViewById(android.R.id.content))
            QMUIStatusBarHelper.translucent(this) // 沉浸式状态栏
        }

        // Runs before super.onCreate so the lateinit helper is set before any callback reads it;
        // reading it unset would throw.
        initSwipeBackFinish()
        super.onCreate(savedInstanceState)
    }

    private fun initSwipeBackFinish() {
        mSwipeBackHelper = BGASwipeBackHelper(this, this)
        // “滑动返回”的配置
        mSwipeBackHelper.run {
            setSwipeBackEnable(true)//是否启用滑动返回功能
            setIsOnlyTrackingLeftEdge(true)//设置是否仅仅跟踪左侧边缘的滑动返回
            setIsWeChatStyle(true)//设置是否是微信滑动返回样式
            setShadowResId(R.drawable.bga_sbl_shadow)
            setIsNeedShowShadow(true)//设置是否显示滑动返回的阴影效果
            setIsShadowAlphaGradient(true)//设置滑动返回阴影效果的透明渐变
            setSwipeBackThreshold(0.3f)//设置触发释放后自动滑动返回的阈值
            setIsNavigationBarOverlap(false)//设置是否让导航条覆盖在滑动返回布局的上面并且可见
        }
    }

    override fun onSwipeBackLayoutSlide(slideOffset: Float) {}

    override fun onSwipeBackLayoutCancel() {}

    override fun onSwipeBackLayoutExecuted() {
        mSwipeBackHelper.swipeBackward()
    }

    override fun onBackPressed() {
        // 正在滑动返回的时候取消返回按钮事件
        if (mSwipeBackHelper.isSliding) {
            return
        }
        // Otherwise back goes through the helper rather than super.onBackPressed.
        mSwipeBackHelper.backward()
    }

    override fun isSupportSwipeBack(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
    }
}
