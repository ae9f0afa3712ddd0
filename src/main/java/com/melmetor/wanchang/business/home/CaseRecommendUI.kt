/*
 * Shows recommended case posts in a pull-to-refresh list with paging. The first page's first post
 * becomes a large top header, followed by a section header and the remaining posts; later pages
 * are appended as the list is scrolled to its end. initView must run before loadData, because
 * loadData uses the adapter that initView creates. Both pull-down refresh and the load-more
 * listener come back to loadData, which reads and advances the shared page counter.
 * mCurrentCounter keeps the size of the last non-empty response and decides whether load-more asks
 * for another page.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

class CaseRecommendUI : BaseFragment() {


    /**
     * Counts the header item too, so a full first page of 10 keeps load-more on even though only 9
     * rows join the list.
     */
    var mCurrentCounter: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_hot, container, false)
    }

    /**
     * A response with fewer items than this is treated as the last page.
     */
    var PAGE_COUNT = 10
    lateinit var adapter: CaseHotAdapter
    /**
     * 1-based page number sent with the next request; it is set back to 1 before each full reload.
     */
    var page = 1
    /**
     * Backing list given to the adapter at construction and again through setNewData; item clicks
     * read rows from it by position.
     */
    val datas = ArrayList<PostsList.DataBean>()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        page = 1
        loadData(false)
    }

    /**
     * page advances only after a non-empty response is applied. Null or empty data changes
     * nothing, but ends the load-more that asked for it.
     */
    fun loadData(more: Boolean) {
        // Fixed query of cid 6 with recommend and child set to 1; only page changes between calls.
        OkGo.get<String>(NetInfo.POSTS_LIST)
                .params("page", page)
                .params("cid", 6)
                .params("recommend", 1)
                .params("child", 1)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val list = Gson().fromJson(data, PostsList::class.java)
                        if (list.data != null&&!list.data.isNullOrEmpty()) {
                            mCurrentCounter = list.data.size
                            // page is 1 both on the first load and after a pull-down refresh, so
                            // this branch rebuilds the headers and replaces all rows.
                            if (page == 1) {



                                val head = layoutInflater.inflate(R.layout.head_top_news, null)

                                PictureUtil.loadCenterImg(list.data[0].thumb, head.findViewById<ImageView>(R.id.iv))
                                head.findViewById<TextView>(R.id.tv_title).text = list.data[0].title

                                head.findViewById<TextView>(R.id.tv_pv).text = list.data[0].pv
                                head.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View?) {
                                        // Opens the detail page for the header post with its share
                                        // data; the title extra is a fixed label.
                                        startActivity(Intent(activity, WebShareUI::class.java).putExtra("shareUrl", NetInfo.DETAIL_URL + list.data[0].id)
                                                .putExtra("shareTitle", list.data[0].title)
                                                .putExtra("shareImg", PictureUtil.getServerImg(list.data[0].thumb))
                                                .putExtra("shareContent", list.data[0].sub_title)
                                                .putExtra(Constants.TITLE, "经典案例详情"))
                                    }

                                })
                                // Removes the placeholder section header added in initView, or the
                                // headers from a previous refresh, so headers do not pile up on
                                // each reload.
                                adapter.removeAllHeaderView()

                                adapter.addHeaderView(head)
                                val headHot = layoutInflater.inflate(R.layout.head_case_hot, null)
                                headHot.findViewById<TextView>(R.id.tv_head).text = "热门案例"
                                adapter.addHeaderView(headHot)
                                datas.clear()
                                // the first item is already shown in the top header
                                for ((index, d) in list.data.withIndex()) {
                                    if (index != 0) {

                                        datas.add(d)

                                    }
                                }

                                // Example: 10 items arrive; item 0 goes to the top header and
                                // items 1 to 9 become rows, while mCurrentCounter is 10, so
                                // loadMoreEnd is not called.
                                adapter.setNewData(datas)


                                adapter.notifyDataSetChanged()
                                if (mCurrentCounter < PAGE_COUNT) {
                                    adapter.loadMoreEnd()

                                }

                                page++
                            } else {
                                // A response for a page above 1 is applied only when it answers a
                                // load-more; otherwise it is dropped and page stays unchanged.
                                if (more) {
                                    // Appends the whole page, because only page 1 gives its first
                                    // item to the header.
                                    adapter.addData(list.data)

                                    adapter.loadMoreComplete()
                                    adapter.notifyDataSetChanged()
                                    page++
                                }
                            }

                        } else if (more) {
                            // No further items: end load-more instead of leaving it loading.
                            adapter.loadMoreEnd()
                        }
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
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                startActivity(Intent(activity, WebShareUI::class.java).putExtra("shareUrl", NetInfo.DETAIL_URL + datas[position].id)
                        .putExtra("shareTitle", datas[position].title)
                        .putExtra("shareImg", PictureUtil.getServerImg(datas[position].thumb))
                        .putExtra("shareContent", datas[position].sub_title)
                        .putExtra(Constants.TITLE, "经典案例详情"))
            }

        }




        view!!.findViewById<RecyclerView>(R.id.rv).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(activity)
        // Placeholder section header shown until the first page arrives; the first non-empty
        // page-1 response removes it.
        val head = layoutInflater.inflate(R.layout.head_case_hot, null)
        adapter.addHeaderView(head)



        view!!.findViewById<PtrFrameLayout>(R.id.pf).setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        view!!.findViewById<PtrFrameLayout>(R.id.pf).setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Waits 500 ms before reloading from page 1.
                view!!.findViewById<PtrFrameLayout>(R.id.pf).postDelayed({
                    // The screen may have been left in the meantime: nothing to reload then.
                    if (view == null) return@postDelayed
                    page = 1
                    loadData(false)
                    // refreshComplete runs right after the request is sent, so the pull header
                    // closes without waiting for the response.
                    view!!.findViewById<PtrFrameLayout>(R.id.pf).refreshComplete()


                }, 500)

            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // A refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)

            }
        })


        PictureUtil.loadGif(R.drawable.new_ee_jiayou, view!!.findViewById<ImageView>(R.id.iv_avatar))
        // bindToRecyclerView comes before disableLoadMoreIfNotFullPage, which needs the bound
        // RecyclerView to check whether the rows fill the screen.
        adapter.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv))
        adapter.disableLoadMoreIfNotFullPage()
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // A short last page means the end was reached. mCurrentCounter changes only on
                // non-empty responses, so an empty reply keeps the previous value.
                if (mCurrentCounter < PAGE_COUNT) {
                    //数据全部加载完毕
                    adapter.loadMoreEnd();
                } else {

                    // Delays the next page by 500 ms; loadData(true) then either appends it or
                    // ends load-more.
                    view!!.findViewById<RecyclerView>(R.id.rv).postDelayed(object : Runnable {
                        override fun run() {
                            loadData(true)

                        }

                    }, 500)


                }
            }
        });
    }
}
