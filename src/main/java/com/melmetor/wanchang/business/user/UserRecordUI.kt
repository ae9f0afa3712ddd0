/*
 * Shows a paged list of trade entries from NetInfo.USER_TRADES, with pull-to-refresh and a
 * load-more footer. onCreate builds the views, then asks for page 1. A pull calls loadData(false)
 * to replace the list, and the footer calls loadData(true) to append the next page. The replies
 * reach refreshData or addData. Two fields carry state between calls: page is the next page to
 * request, and mCurrentCounter is the size of the last reply, which is compared with PAGE_COUNT to
 * decide whether more pages exist.
 */
package com.melmetor.wanchang.business.user

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.UserTradeAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.UserTrade
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.widget.TitleBar
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

class UserRecordUI : BaseUI() {

    /**
     * Backing list given to the adapter. refreshData clears and refills this same list instead of
     * creating a new one.
     */
    val datas = ArrayList<UserTrade.DataBean>()
    // 定义一个adapter变量
    lateinit var adapter: UserTradeAdapter
    /**
     * Item count of the last successful reply. A count below PAGE_COUNT, for example 7 against 10,
     * is treated as the last page.
     */
    var mCurrentCounter = 0
    /**
     * Next page to request, starting at 1. It advances only after a response with non-null data,
     * so a failed call asks for the same page again. A refresh asks for page 1 and sets it to 2
     * only when its reply comes, so a failed refresh keeps the list and page in step.
     */
    var page = 1
    /**
     * Page-size threshold. A reply of exactly 10 items lets load-more ask again, and an empty next
     * page (0 < 10) then ends loading.
     */
    var PAGE_COUNT = 10


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_record)
        findViewById<TitleBar>(R.id.tb_record).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // initView runs first so that the adapter the reply handlers write to is already set.
        initView()
        loadData(false)
    }


    /**
     * With more true, it requests the stored page and appends the result. With more false, it
     * requests page 1 and replaces the list. Example: page is 3, load-more sends 3 and success
     * sets page to 4. A refresh then sends 1 and success sets page to 2.
     */
    internal fun loadData(more: Boolean) {
        // The requested page is captured here so the callback can compare it with page when the
        // reply arrives.
        val from = if (more) page else 1
        OkGo.get<String>(NetInfo.USER_TRADES)
                .params("page", from)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val trade = gson.fromJson<UserTrade>(data, UserTrade::class.java)
                        // A null parse or null data changes nothing on a refresh. On a load-more
                        // it shows the footer's failure.
                        if (trade != null && trade.data != null) {
                            // a load-more reply that a refresh overtook belongs to the old list
                            if (more && from != page) return
                            // This is set before refreshData runs, because refreshData reads it to
                            // decide whether to end load-more.
                            mCurrentCounter = trade.data.size
                            if (more) {
                                addData(trade.data)
                            } else {
                                refreshData(trade.data)
                            }
                            page = from + 1
                        } else if (more) adapter.loadMoreFail()
                    }

                    // A failed load-more shows the footer's failure, which a tap retries.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        if (more) adapter.loadMoreFail()
                    }
                })
    }

    private fun initView() {

        val pf = findViewById<PtrFrameLayout>(R.id.pf)
        pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        findViewById<PtrFrameLayout>(R.id.pf).setPtrHandler(object : PtrHandler {
            // Waits 500 ms, sends the page-1 request and closes the header right away. The header
            // does not wait for the reply.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {

                //延时0.5s 关闭刷新
                findViewById<PtrFrameLayout>(R.id.pf).postDelayed({
                    // more false asks for page 1 and makes the response replace the list instead
                    // of appending.
                    loadData(false)

                    findViewById<PtrFrameLayout>(R.id.pf).refreshComplete()
                }, 500)
            }

            // A pull only starts when the content is scrolled to its top.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })


        PictureUtil.loadGif(R.drawable.new_ee_jiayou, findViewById<ImageView>(R.id.iv_avatar))

        adapter = UserTradeAdapter(datas)

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        // Binding the adapter to the RecyclerView lets it attach the load-more footer.
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv))
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Example: a refresh gets 10 items, so reaching the end requests page 2 after 500
                // ms. If page 2 returns 4 items, the next request only ends loading.
                if (mCurrentCounter < PAGE_COUNT) {
                    //数据全部加载完毕
                    adapter.loadMoreEnd()
                } else {
                    findViewById<RecyclerView>(R.id.rv).postDelayed({ loadData(true) }, 500)

                }
            }
        })

    }

    /**
     * 刷新数据
     *
     * @param list
     */
    fun refreshData(list: List<UserTrade.DataBean>) {
        // Any exception thrown while refilling is caught and ignored, so the list can be left
        // partly updated without notice.
        try {
            datas.clear()
            datas.addAll(list)
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            if (mCurrentCounter < PAGE_COUNT) {
                //数据全部加载完毕
                adapter.loadMoreEnd()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * 添加数据
     *
     * @param list
     */
    fun addData(list: List<UserTrade.DataBean>) {
        try {
            adapter.addData(list)
            // Resets the footer so the next scroll to the end can trigger another load.
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

    }
}
