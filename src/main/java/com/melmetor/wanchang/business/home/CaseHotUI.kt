/*
 * Lists posts for one category, loaded page by page from the posts endpoint, with pull-to-refresh
 * and load-more. loadData requests the current `page` and then either replaces the list or appends
 * to it. After each success it advances `page` and stores the returned page's size in
 * `mCurrentCounter`. That size, compared with PAGE_COUNT, decides whether the load-more footer
 * keeps asking for pages. A refresh resets `page` to 1 first. The `datas` list backs the adapter
 * and is also indexed by the item click handler.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.CaseHotAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.business.common.WebShareUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.PostsList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.util.PictureUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.fragment_case_hot.*

/**
 * 经典案例
 */
class CaseHotUI:BaseFragment() {
    lateinit var adapter: CaseHotAdapter
    var mCurrentCounter = 0
    var mCid = ""
    var page: Int = 1
    var PAGE_COUNT = 10
    val datas = ArrayList<PostsList.DataBean>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This throws if the fragment is created without arguments; the value is sent as the `cid`
        // request parameter.
        mCid=arguments!!.getString(Constants.EXTRA_DATA)
        return inflater.inflate(R.layout.fragment_case_hot,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        loadData(false)
    }

    // `more` true appends the result and drives the footer's complete or fail state, while false
    // replaces the whole list.
    fun loadData(more:Boolean){
        OkGo.get<String>(NetInfo.POSTS_LIST)
                .params("cid",mCid)
                .params("page",page)
                .params("child",0)
                .execute(object:DataStringCallback(){
                    override fun getData(data: String) {
                        val postsList = Gson().fromJson(data, PostsList::class.java)
                        // On an empty or unparsable response `page` is not advanced, so the next
                        // request asks for the same page again.
                        if (postsList?.data == null) {
                            if (more) adapter.loadMoreFail()
                            return
                        }
                        // For example, a page of 10 items keeps load-more active, while a page of
                        // 7 marks it as the last page.
                        mCurrentCounter= postsList.data.size
                        //如果加载更多刷新列表
                        if (more) addData(postsList.data) else refreshData(postsList.data)
                        // Because the page number advances only here, after a refresh that set
                        // `page` to 1 the next load-more requests page 2.
                        page++
                    }

                    // A failed load-more shows the footer's failure, which a tap retries.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        if (more) adapter.loadMoreFail()
                    }
                })
    }

    private fun initView() {
        adapter = CaseHotAdapter(datas)
        adapter.setOnItemClickListener { _, _, position -> //跳转详情
            startActivity(Intent(activity, WebShareUI::class.java)
                    .putExtra("shareUrl", NetInfo.DETAIL_URL + datas[position].id)
                    .putExtra("shareTitle", datas[position].title)
                    .putExtra("shareImg", PictureUtil.getServerImg(datas[position].thumb))
                    .putExtra("shareContent", datas[position].sub_title)
                    .putExtra(Constants.TITLE, "经典案例详情"))
        }
        rv.adapter=adapter
        rv.layoutManager = LinearLayoutManager(activity)
        val headerView = layoutInflater.inflate(R.layout.head_case_hot, null)
        adapter.addHeaderView(headerView)
        pf.headerView = layoutInflater.inflate(R.layout.head_refresh, null)
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // After 500 ms the first page is requested and the refresh header is closed right
                // away, without waiting for the response.
                pf.postDelayed({
                    // The screen may have been left in the meantime: nothing to reload then.
                    if (view == null) return@postDelayed
                    page=1
                    loadData(false)
                    pf.refreshComplete()
                }, 500)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // A pull starts a refresh only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        adapter.bindToRecyclerView(rv)
        // This needs the RecyclerView bound on the previous line, because it checks whether the
        // items fill the screen.
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener {
            // A last page shorter than PAGE_COUNT means there is nothing more, so the footer shows
            // its end state and no request is made.
            if (mCurrentCounter< PAGE_COUNT) {
                adapter.loadMoreEnd()
            } else {
                rv.postDelayed({
                    loadData(true)
                }, 500)
            }
        }
    }

    fun refreshData(list: List<PostsList.DataBean>) {
        try {
            datas.clear()
            datas.addAll(list)
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            // A refresh that returns fewer than PAGE_COUNT items switches off load-more straight
            // away.
            if (mCurrentCounter< PAGE_COUNT) {
                adapter.loadMoreEnd()
            }
        } catch (e: Exception) {
        }
    }

    fun addData(list: List<PostsList.DataBean>) {
        try {
            adapter.addData(list)
            // Resetting the footer allows the next scroll to the end to trigger another load-more.
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }
}
