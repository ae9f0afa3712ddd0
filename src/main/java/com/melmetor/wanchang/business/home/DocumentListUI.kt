/*
 * Shows a two-pane document browser: a left list of categories fetched under parent id 11, with a
 * "全部" entry added at the front, and a right two-column grid of posts for the chosen category.
 * loadData fills the categories and then requests the first page. Category taps, pull-to-refresh
 * and the grid's load-more all go through loadListData, which reads the shared page and cId fields
 * and advances page after each parsed response. refreshData replaces the grid and addData appends
 * to it, while mCurrentCounter decides when load-more ends. initView runs before loadData, whose
 * callback uses leftAdapter.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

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
import com.melmetor.wanchang.model.ServicesDetail
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.util.PictureUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_document_list.*

class DocumentListUI : BaseUI() {

    // Each adapter is built on one of these lists, so changes to them appear only after the
    // adapter is notified.
    val leftDatas : ArrayList<CaseType> = ArrayList()
    val rightDatas : ArrayList<PostsList.DataBean> = ArrayList()
    lateinit var leftAdapter : DocumentListLeftAdapter
    lateinit var rightAdapter : DocumentListRightAdapter

    // Next page to request: set to 1 for a fresh load and raised after each parsed response, so
    // once page 1 arrives a load-more asks for page 2.
    var page : Int = 1
    // "0" takes the all-posts branch in loadListData; any other value is the id of a tapped
    // category.
    var cId : String = "0"
    // Size of the last page received. It is compared with PAGE_COUNT, so a page of 7 items ends
    // load-more while a page of 10 allows another request.
    var mCurrentCounter = 0
    var PAGE_COUNT : Int = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_list)
        initView()
        loadData()
    }

    private fun loadData(){
        OkGo.get<String>(NetInfo.POSTS_CATEGORIES)
                .params("pid","11")
                .execute(object : DialogStringCallback(localClassName,this){
                    override fun getData(data: String) {
                        val list : List<CaseType> = gson.fromJson(data,object:TypeToken<List<CaseType>>(){}.type)
                        leftDatas.clear()
                        // This entry sits at position 0 with id "0", so tapping it sets cId back
                        // to the all-posts query.
                        val type = CaseType()
                        type.title = "全部"
                        type.id = "0"
                        leftDatas.add(type)
                        leftDatas.addAll(list)
                        leftAdapter.notifyDataSetChanged()

                        // The grid's first page is requested only after the categories arrive.
                        page = 1
                        loadListData(false)
                    }
                })
    }

    // Replaces the grid with a first page. If fewer than PAGE_COUNT items came back, the footer is
    // marked as having no more pages at once.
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

    // Appends a later page and clears the footer's loading state, so reaching the end again can
    // trigger another load-more.
    fun addData(list: List<PostsList.DataBean>){
        try {
            rightAdapter.addData(list)
            rightAdapter.loadMoreComplete()
            rightAdapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    // Fetches page `page` of posts, appending when more is true and replacing otherwise. With cId
    // "0" it asks for cid 11 with child 1, otherwise the chosen cid with child 0. The two branches
    // differ only in these parameters.
    fun loadListData(more : Boolean){
        if (cId=="0"){
            OkGo.get<String>(NetInfo.POSTS_LIST)
                    .params("page",page)
                    .params("cid",11)
                    .params("child",1)
                    .execute(object : DataStringCallback(){
                        override fun getData(data: String) {
                            val bean : PostsList? = gson.fromJson(data,PostsList::class.java)
                            if (bean!=null&&bean.data!=null){
                                // Set before refreshData or addData runs, because refreshData
                                // reads it to decide whether load-more ends.
                                mCurrentCounter = bean.data.size
                                if (more){
                                    addData(bean.data)
                                }else{
                                    refreshData(bean.data)
                                }
                                // page moves on only when data was parsed, so an empty body leaves
                                // the same page to be requested again.
                                page++
                            } else if (more) rightAdapter.loadMoreFail()
                            // Called on every response, whether or not the header was pulled, so a
                            // pull always ends.
                            pf.refreshComplete()
                        }

                        // A failed request releases the header too; a failed load-more shows the
                        // footer's failure, which a tap retries.
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            pf.refreshComplete()
                            if (more) rightAdapter.loadMoreFail()
                        }
                    })
        }else{
            OkGo.get<String>(NetInfo.POSTS_LIST)
                    .params("page",page)
                    .params("cid",cId)
                    .params("child",0)
                    .execute(object : DataStringCallback(){
                        override fun getData(data: String) {
                            val bean : PostsList? = gson.fromJson(data,PostsList::class.java)
                            if (bean!=null&&bean.data!=null){
                                mCurrentCounter = bean.data.size
                                if (more){
                                    addData(bean.data)
                                }else{
                                    refreshData(bean.data)
                                }
                                page++
                            } else if (more) rightAdapter.loadMoreFail()
                            pf.refreshComplete()
                        }

                        // A failed request releases the header too; a failed load-more shows the
                        // footer's failure, which a tap retries.
                        override fun onError(response: Response<String>?) {
                            super.onError(response)
                            pf.refreshComplete()
                            if (more) rightAdapter.loadMoreFail()
                        }
                    })
        }
    }

    private fun initView(){
        tb_document.setLeftLayoutClickListener(View.OnClickListener {
            finish()
        })

        leftAdapter = DocumentListLeftAdapter(leftDatas)
        // Highlights the tapped category, stores its id and reloads from page 1, replacing the
        // grid.
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            leftAdapter.setSelect(position)
            cId = leftDatas[position].id
            page = 1
            loadListData(false)
        }
        rv_left.adapter = leftAdapter
        rv_left.layoutManager = LinearLayoutManager(this)

        rightAdapter = DocumentListRightAdapter(rightDatas)
        rightAdapter.setOnItemClickListener { adapter, view, position ->
            if (checkLogin(this)) return@setOnItemClickListener
            startActivity(Intent(this@DocumentListUI,DocumentDownloadUI::class.java)
                    .putExtra(Constants.EXTRA_DATA,rightDatas[position]))
        }
        rv_right.adapter = rightAdapter
        rv_right.layoutManager = GridLayoutManager(this,2)
        pf.setHeaderView(layoutInflater.inflate(R.layout.head_refresh, null))
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // The 500 ms delay comes before the reload, which restarts from page 1.
                pf.postDelayed({
                    page = 1
                    loadListData(false)
                }, 500)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // The pull starts only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou,iv_avatar)
        // The adapter is bound to rv_right before disableLoadMoreIfNotFullPage, which checks that
        // RecyclerView to see whether the items fill the screen.
        rightAdapter.bindToRecyclerView(rv_right)
        rightAdapter.disableLoadMoreIfNotFullPage()
        rightAdapter.setOnLoadMoreListener({
            // A short last page means there are no more pages. A full page of 10 schedules the
            // next request after 500 ms.
            if (mCurrentCounter < PAGE_COUNT) {
                rightAdapter.loadMoreEnd()
            } else {
                // A category tapped within the delay reloads its own first page: skip this one then.
                val id = cId
                rv_right.postDelayed({ if (id == cId) loadListData(true) }, 500)
            }
        })

        tv_go.setOnClickListener {
            // Fetches the services detail at the fixed suffix "3" and opens CustomDetailUI with
            // the parsed result.
            OkGo.get<String>(NetInfo.SERVICES_DETAIL+"3")
                    .execute(object : DataStringCallback(){
                        override fun getData(data: String) {
                            val bean : ServicesDetail = gson.fromJson(data,ServicesDetail::class.java)
                            startActivity(Intent(this@DocumentListUI,CustomDetailUI::class.java)
                                    .putExtra(Constants.EXTRA_DATA,bean))
                        }
                    })
        }
    }
}
