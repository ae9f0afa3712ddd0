/*
 * Lists recommended hot news in a recycler with a top-story header, pull-to-refresh and paged
 * load-more. initView builds the adapter and its listeners, then page 1 is requested; every
 * request goes through loadData, whose callback uses page to tell a first load from an appended
 * one. Page 1 replaces the headers and the list, later pages append, and each success moves page
 * on by one. The size of the last response, kept in mCurrentCounter, decides whether the load-more
 * footer asks for another page or ends.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import kotlinx.android.synthetic.main.head_case_hot.view.*
import kotlinx.android.synthetic.main.head_top_news.view.*

class HotNewsRecommendUI : BaseFragment() {
    // Created in initView, which must run before any loadData callback touches it.
    lateinit var adapter: CaseHotAdapter
    // Item count of the last non-empty response; a value below PAGE_COUNT is taken to mean the
    // server has no further page.
    var mCurrentCounter = 0
    var page = 1
    var PAGE_COUNT = 10
    // Backing list handed to the adapter; item clicks read from it by position, so it has to stay
    // the list the adapter shows.
    val datas = ArrayList<PostsList.DataBean>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        // Starts from the first page so the response rebuilds headers and list rather than
        // appending.
        page = 1
        loadData(false)
    }

    internal fun loadData(more: Boolean) {
        OkGo.get<String>(NetInfo.POSTS_LIST)
            .params("page", page)
            .params("cid", 1)
            .params("child", 1)
            .params("recommend", 1)
            .execute(object : DataStringCallback() {
                override fun getData(data: String) {
                    val list = Gson().fromJson(data, PostsList::class.java)

                    // A null or empty response leaves headers, list and page as they were; it only
                    // ends the load-more that asked for it.
                    list.data?.let {
                        if (it.isNotEmpty()) {

                            // Counts the whole response, header item included, so a first page of
                            // 10 shows 9 list rows yet still allows load-more.
                            mCurrentCounter = list.data.size
                            if (page == 1) {
                                val head = layoutInflater.inflate(R.layout.head_top_news, null)

                                PictureUtil.loadCenterImg(list.data[0].thumb, head.iv)
                                head.tv_title.text = list.data[0].title
                                head.tv_pv.text = list.data[0].pv
                                head.setOnClickListener {
                                    startActivity(
                                        Intent(activity, WebShareUI::class.java).putExtra(
                                            "shareUrl",
                                            NetInfo.DETAIL_URL + list.data[0].id
                                        ).putExtra("shareTitle", list.data[0].title)
                                            .putExtra("shareImg", PictureUtil.getServerImg(list.data[0].thumb))
                                            .putExtra("shareContent", list.data[0].sub_title)
                                            .putExtra(Constants.TITLE, "热门资讯详情")
                                    )

                                }
                                // Removing all headers first drops the placeholder added in
                                // initView and those from an earlier refresh, so repeated
                                // refreshes don't stack headers; the top story then sits above the
                                // section title.
                                adapter.removeAllHeaderView()
                                adapter.addHeaderView(head)
                                val headHot = layoutInflater.inflate(R.layout.head_case_hot, null)
                                headHot.tv_head.text = "热门资讯"
                                adapter.addHeaderView(headHot)
                                // Cleared and refilled in place, so the adapter and the click
                                // handler keep sharing one list.
                                datas.clear()
                                // the first item is shown in the top header, the rest go to the list
                                for (i in list.data.indices) {
                                    val item = list.data[i]
                                    if (i != 0) {
                                        datas.add(item)
                                    }


                                }
                                adapter.setNewData(datas)
                                adapter.notifyDataSetChanged()
                                if (mCurrentCounter < PAGE_COUNT) {
                                    //数据全部加载完毕
                                    adapter.loadMoreEnd()
                                }
                                // page now names the next page to fetch, for example 2 after the
                                // first load.
                                page++
                            } else {
                                // Only a load-more call appends; a later page arriving without
                                // more is ignored.
                                if (more) {
                                    //成功获取更多数据
                                    adapter.addData(list.data)
                                    adapter.loadMoreComplete()
                                    adapter.notifyDataSetChanged()
                                    page++
                                }

                            }


                        }

                    }
                    // No further items: end load-more instead of leaving it loading.
                    if (list.data.isNullOrEmpty() && more) adapter.loadMoreEnd()

                }

                // A failed load-more shows the footer's failure, which a tap retries.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    if (more) adapter.loadMoreFail()
                }
            })
    }

    private fun initView() {
        // The adapter starts on the empty datas list; rows appear only after the first response.
        adapter = CaseHotAdapter(datas)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // position is used directly as an index into datas, the list the adapter displays.
                startActivity(
                    Intent(activity, WebShareUI::class.java).putExtra(
                        "shareUrl",
                        NetInfo.DETAIL_URL + datas[position].id
                    ).putExtra("shareTitle", datas[position].title)
                        .putExtra("shareImg", PictureUtil.getServerImg(datas[position].thumb))
                        .putExtra("shareContent", datas[position].sub_title)
                        .putExtra(Constants.TITLE, "热门资讯详情")
                )

            }
        }
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        // Placeholder section header, shown until the first page replaces all headers.
        val view = layoutInflater.inflate(R.layout.head_case_hot, null)
        adapter.addHeaderView(view)
        pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        pf.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Refresh is allowed only when the content cannot scroll up any further, that is,
                // when it sits at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(p0: PtrFrameLayout?) {
                // After a 500 ms delay, page 1 is reloaded; refreshComplete runs right after the
                // request is sent, so the refresh header closes before the response arrives.
                pf.postDelayed(Runnable {
                    // The screen may have been left in the meantime: nothing to reload then.
                    if (this@HotNewsRecommendUI.view == null) return@Runnable
                    page = 1
                    loadData(false)
                    pf.refreshComplete()
                }, 500)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        adapter.bindToRecyclerView(rv)

        //监听数据加载
        adapter.disableLoadMoreIfNotFullPage()
        // disableLoadMoreIfNotFullPage above keeps load-more off while the rows don't fill the
        // screen; after that, this listener decides on each request.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // With mCurrentCounter from the last response: 10 waits 500 ms and then loads the
                // current page with more set, while 6 ends load-more at once without a request.
                if (mCurrentCounter < PAGE_COUNT) {
                    //数据全部加载完毕
                    adapter.loadMoreEnd()
                } else {
                    rv.postDelayed(Runnable {
                        loadData(true)
                    }, 500)

                }

            }
        })
    }


}
