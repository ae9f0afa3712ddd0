/*
 * Shows a paged, pull-to-refresh list of posts for the category id passed in the fragment
 * arguments, and opens a sharable web detail page when a post is tapped. onCreateView reads the
 * id, initView sets up the list, and only then is the first page fetched. loadData requests page
 * `page` and hands the parsed items to refreshData (replace) or addData (append), then advances
 * `page`. The shared fields mCurrentCounter and page decide whether paging goes on, and
 * pull-to-refresh resets page to 1 before reloading.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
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

class HotNewsUI : BaseFragment() {
    // Size of the last page received; a value below PAGE_COUNT marks that page as the final one.
    var mCurrentCounter: Int = 0
    var mCid = ""
    var PAGE_COUNT = 10
    // Page number of the next request: it becomes 2 after the first successful load and goes back
    // to 1 on refresh.
    var page = 1
    lateinit var adapter: CaseHotAdapter
    val datas = ArrayList<PostsList.DataBean>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requires arguments holding EXTRA_DATA; the `!!` throws if the fragment was created
        // without arguments.
        mCid = arguments!!.getString(Constants.EXTRA_DATA)
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView must run before loadData, because the callbacks use the lateinit adapter, which
        // throws if it is not yet set.
        initView()
        loadData(false)
    }

    internal fun loadData(isLoadMore: Boolean) {
        OkGo.get<String>(NetInfo.POSTS_LIST)
            .params("cid", mCid)
            .params("page", page)
            .params("child", 0)
            .execute(object : DataStringCallback() {
                override fun getData(data: String) {
                    val list = Gson().fromJson(data, PostsList::class.java)
                    // When parsing yields no list, page is left unchanged, so a retry asks for the
                    // same page again.
                    if (list != null && list.data != null) {
                        // Set before addData or refreshData runs, because refreshData reads it to
                        // decide whether paging ends.
                        mCurrentCounter = list.data.size
                        if (isLoadMore) {
                            addData(list.data)
                        } else {
                            refreshData(list.data)
                        }
                        page++
                    } else if (isLoadMore) adapter.loadMoreFail()
                }

                // A failed load-more shows the footer's failure, which a tap retries.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    if (isLoadMore) adapter.loadMoreFail()
                }
            })
    }

    private fun initView() {
        // The adapter is built on the same datas list that the click listener indexes by position.
        adapter = CaseHotAdapter(datas)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                startActivity(
                    Intent(activity, WebShareUI::class.java).putExtra(
                        "shareUrl",
                        NetInfo.DETAIL_URL + datas[position].id
                    )
                        .putExtra("shareTitle", datas[position].title)
                        .putExtra(
                            "shareImg",
                            PictureUtil.getServerImg(datas[position].thumb)
                        ).putExtra("shareContent", datas[position].sub_title).putExtra(
                            Constants.TITLE,
                            "热门资讯详情"
                        )
                )
            }
        })
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        val head = layoutInflater.inflate(R.layout.head_case_hot, null)
        head.findViewById<TextView>(R.id.tv_head).text = "热门资讯"
        adapter.addHeaderView(head)
        pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Reloads after 500 ms on the main thread.
                pf.postDelayed({
                    // The screen may have been left in the meantime: nothing to reload then.
                    if (view == null) return@postDelayed
                    page = 1
                    loadData(false)
                    // Closes the refresh header as soon as the request is sent, not when its
                    // response arrives.
                    pf.refreshComplete()
                }, 500)
            }

            override fun checkCanDoRefresh(
                frame: PtrFrameLayout?,
                content: View?,
                header: View?
            ): Boolean {
                // Allows the pull only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        // Binding must come first, since the next call checks whether the bound RecyclerView's
        // items fill the screen.
        adapter.bindToRecyclerView(rv)
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Example: a last page of 7 items is below 10, so the footer shows that no more
                // items exist; a full page of 10 waits 500 ms and then loads the next page.
                if (mCurrentCounter < PAGE_COUNT) {
                    adapter.loadMoreEnd()
                } else {
                    rv.postDelayed(
                        Runnable { loadData(true) }, 500
                    )
                }
            }
        })
    }

    fun refreshData(list: List<PostsList.DataBean>) {
        try {
            datas.clear()
            datas.addAll(list)
            // Passes the same datas list back to the adapter, so datas and the adapter's items
            // stay one list.
            adapter.setNewData(datas)
            adapter.notifyDataSetChanged()
            // Example: a refresh returning 3 items ends paging at once, so no load-more request
            // follows.
            if (mCurrentCounter < PAGE_COUNT) {
                adapter.loadMoreEnd()
            }
        } catch (e: Exception) {
        }
    }

    fun addData(list: List<PostsList.DataBean>) {
        try {
            adapter.addData(list)
            // Puts the footer back to ready so the next scroll to the bottom can trigger another
            // request.
            adapter.loadMoreComplete()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }
}
