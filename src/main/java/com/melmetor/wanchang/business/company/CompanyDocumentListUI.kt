/*
 * Shows a two-pane document screen: a left list of categories fetched from the server, headed by a
 * local "全部" entry, and a right two-column grid of posts for the chosen category. loadData fills
 * the categories and then calls loadListData for the first page. Tapping a category, pulling the
 * header down and reaching the grid's end all call loadListData again, and they share page, cId
 * and mCurrentCounter as the paging state. A first-page reply replaces the grid through
 * refreshData, a later page is appended through addData, and page advances only after a reply that
 * carries data.
 */
package com.melmetor.wanchang.business.company

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.DocumentListLeftAdapter
import com.melmetor.wanchang.adapter.DocumentListRightAdapter
import com.melmetor.wanchang.business.base.BaseUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.callback.DialogStringCallback
import com.melmetor.wanchang.model.CaseType
import com.melmetor.wanchang.model.PostsList
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.util.PictureUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_document_list.*

class CompanyDocumentListUI : BaseUI() {
    // Next page to request: set back to 1 before each first-page load and raised after each reply
    // with data, so after page 1 arrives a load-more asks for page 2.
    var page = 1
    // Selected category id, where "0" marks the "全部" entry. The reply callbacks also compare
    // against it to spot a category change.
    var cId = "0"
    lateinit var leftAdapter: DocumentListLeftAdapter
    val leftDatas = ArrayList<CaseType>()
    lateinit var rightAdapter: DocumentListRightAdapter
    val rightDatas = ArrayList<PostsList.DataBean>()
    // Post count of the latest reply with data. If it is below PAGE_COUNT, that page is treated as
    // the last one: with 7 posts against 10, the footer ends and no further page is requested.
    var mCurrentCounter = 0
    var PAGE_COUNT = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_list)
        initView()
        loadData()

    }

    private fun loadData() {
        // Fetches the categories under pid 22, the same id that the "全部" list query sends as cid.
        OkGo.get<String>(NetInfo.POSTS_CATEGORIES)
            .params("pid", "22")
            .execute(object : DialogStringCallback(localClassName, this@CompanyDocumentListUI) {
                override fun getData(data: String) {
                    val titleList = gson.fromJson<List<CaseType>>(
                        data,
                        object : TypeToken<List<CaseType>>() {

                        }.type)

                    // Clearing first keeps the "全部" entry once, at index 0, so each adapter
                    // position matches the leftDatas index that the click listener reads.
                    leftDatas.clear()
                    val caseTypeBean = CaseType()
                    caseTypeBean.title = "全部"
                    caseTypeBean.id = "0"
                    leftDatas.add(caseTypeBean)
                    leftDatas.addAll(titleList)
                    leftAdapter.notifyDataSetChanged()
                    // Loads page 1 of whatever cId holds now, which on first start is "0".
                    page = 1
                    loadListData(false)
                }
            })
    }

    // Replaces the grid with a fresh first page. If the page is short, load-more is ended at once
    // so the footer never asks for more. Any exception is swallowed, which leaves the grid as it
    // was.
    fun refreshData(list: List<PostsList.DataBean>) {
        try {
            rightDatas.clear()
            rightDatas.addAll(list)
            rightAdapter.setNewData(rightDatas)
            rightAdapter.notifyDataSetChanged()
            if (mCurrentCounter < PAGE_COUNT) {
                rightAdapter.loadMoreEnd()
            }
        } catch (e: Exception) {
        }
    }

    // Appends a later page and clears the footer's loading state, so the next scroll to the end
    // can start another load-more.
    fun addData(list: List<PostsList.DataBean>) {
        try {
            rightAdapter.addData(list)
            rightAdapter.loadMoreComplete()
            rightAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }

    }

    fun loadListData(more: Boolean) {
        // "全部" queries cid 22 with child=1; any other entry queries its own cid with child=0.
        // A reply for a category left since is dropped.
        val requested = cId
        if (cId == "0") {//是全部
            OkGo.get<String>(NetInfo.POSTS_LIST)
                .params("page", page)
                .params("cid", 22)
                .params("child", 1)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        if (requested != cId) return
                        val posts = gson.fromJson(data, PostsList::class.java)
                        // A reply with no data leaves page and the grid unchanged. Only a
                        // load-more then shows a failure, while a first-page load just releases
                        // the header.
                        if (posts != null && posts.data != null) {
                            mCurrentCounter = posts.data.size
                            if (more) {
                                addData(posts.data)
                            } else {
                                refreshData(posts.data)
                            }
                            // Advancing only after real data means a failed or empty page is
                            // requested again on the next attempt.
                            page++
                        } else if (more) rightAdapter.loadMoreFail()
                        pf.refreshComplete()
                    }

                    // A failed request releases the header too; a failed load-more of this
                    // category shows the footer's failure, which a tap retries.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        pf.refreshComplete()
                        if (more && requested == cId) rightAdapter.loadMoreFail()
                    }
                })
        } else {//不是全部
            OkGo.get<String>(NetInfo.POSTS_LIST)
                .params("page", page)
                .params("cid", cId)
                .params("child", 0)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        if (requested != cId) return
                        val posts = gson.fromJson(data, PostsList::class.java)
                        if (posts != null && posts.data != null) {
                            mCurrentCounter = posts.data.size
                            if (more) {
                                addData(posts.data)
                            } else {
                                refreshData(posts.data)
                            }
                            page++
                        } else if (more) rightAdapter.loadMoreFail()
                        pf.refreshComplete()
                    }

                    // A failed request releases the header too; a failed load-more of this
                    // category shows the footer's failure, which a tap retries.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        pf.refreshComplete()
                        if (more && requested == cId) rightAdapter.loadMoreFail()
                    }
                })
        }
    }

    private fun initView() {
        tb_document.setLeftLayoutClickListener(View.OnClickListener { finish() })
        leftAdapter = DocumentListLeftAdapter(leftDatas)
        // Switching category restarts at page 1. A reply still on its way for the old category is
        // then ignored, because its captured id no longer matches cId.
        leftAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            leftAdapter.setSelect(position)
            cId = leftDatas[position].id
            page = 1
            loadListData(false)

        }
        rv_left.adapter = leftAdapter
        rv_left.layoutManager = LinearLayoutManager(this)
        rightAdapter = DocumentListRightAdapter(rightDatas)
        // When checkLogin returns true the tap stops here. Otherwise the tapped post is passed to
        // the download screen under EXTRA_DATA.
        rightAdapter.setOnItemClickListener { adapter, view, position ->
            if (checkLogin(this@CompanyDocumentListUI)) {
                return@setOnItemClickListener
            }

            startActivity(
                Intent(this@CompanyDocumentListUI, CompanyDocumentDownloadUI::class.java)
                    .putExtra(Constants.EXTRA_DATA, rightDatas[position])
            )
        }
        rv_right.adapter = rightAdapter
        rv_right.layoutManager = GridLayoutManager(this, 2)
        pf.headerView = layoutInflater.inflate(R.layout.head_refresh, null)
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Waits 500 ms before resetting page and loading. The header stays open until a
                // reply or error calls refreshComplete.
                pf.postDelayed(
                    {
                        page = 1
                        loadListData(false)
                    }, 500L
                )
            }

            // Allows a pull only when the grid is scrolled to its top, so a normal upward scroll
            // does not start a refresh.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        // Binds the adapter to the grid before load-more is set up. disableLoadMoreIfNotFullPage
        // keeps a first page that does not fill the screen from triggering a load-more.
        rightAdapter.bindToRecyclerView(rv_right)
        rightAdapter.disableLoadMoreIfNotFullPage()
        // When the last reply held fewer posts than PAGE_COUNT, the footer is ended with no
        // request. With a full page of 10, it waits 500 ms and then requests the page number that
        // page currently holds.
        rightAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (mCurrentCounter < PAGE_COUNT) {
                rightAdapter.loadMoreEnd()
            } else {
                rv_right.postDelayed(
                    {
                        loadListData(true)
                    }, 500L
                )
            }
        })
        // Sets the tips image on tv_go, which is used here as an image view.
        tv_go.setImageResource(R.drawable.ic_company_document_tips)
    }
}
