/*
 * Builds the home screen: it inflates the layout, then wires a one-time guide overlay, the entry
 * tiles, a pull-to-refresh header, a hot-news list and a banner, and fetches their data. initView
 * must run before loadData, because loadData's callbacks notify the adapter that initView stores
 * in the lateinit field. A non-empty companyMode switches labels and targets to the company
 * screens, and nowShowMode picks one of two icon sets. The online tile either reopens a stored
 * conversation with an empty order_sn or fetches a chat contact, stores it and opens the message
 * screen. flagShow, showUnread and hideUnread control the unread dot around that flow.
 */
package com.melmetor.wanchang.business.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.melmetor.wanchang.APP
import com.melmetor.wanchang.R
import com.melmetor.wanchang.adapter.HotAdapter
import com.melmetor.wanchang.business.base.BaseFragment
import com.melmetor.wanchang.business.common.MainUI
import com.melmetor.wanchang.business.common.WebShareUI
import com.melmetor.wanchang.business.company.CompanyConsultUI
import com.melmetor.wanchang.business.company.CompanyCustomPUI
import com.melmetor.wanchang.business.company.CompanyDocumentListUI
import com.melmetor.wanchang.business.message.MessageDetailUI
import com.melmetor.wanchang.callback.DataStringCallback
import com.melmetor.wanchang.model.ChatCs
import com.melmetor.wanchang.model.Conversation
import com.melmetor.wanchang.model.ConversationDao
import com.melmetor.wanchang.model.PostsList
import com.melmetor.wanchang.model.PubSliders
import com.melmetor.wanchang.net.NetInfo
import com.melmetor.wanchang.other.Constants
import com.melmetor.wanchang.other.checkLogin
import com.melmetor.wanchang.other.hide
import com.melmetor.wanchang.other.isFastClick
import com.melmetor.wanchang.other.show
import com.melmetor.wanchang.util.BannerImageLoader
import com.melmetor.wanchang.util.PictureUtil
import com.melmetor.wanchang.util.SpManager
import com.melmetor.wanchang.widget.ImgDialog
import com.youth.banner.listener.OnBannerListener
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.fragment_home.*

class HomeUI : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    // Setup runs here rather than in onCreateView because the synthetic view properties need the
    // inflated view, and the guide looks up views in the host activity.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        loadData()
    }

    private fun initView() {
        // The guide is registered under a label with a show count of 1. Its four pages highlight,
        // in order, the chat and user icons of this fragment, then rl_msg and rl_me found in the
        // host. The casts require the host activity to be MainUI; any other host throws
        // ClassCastException here.
        NewbieGuide.with(this@HomeUI)
            .setLabel("guide2")
            .setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight(iv_home_chat, HighLight.Shape.CIRCLE)
                    .setLayoutRes(R.layout.layout_guide_mask1)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight(iv_home_user, HighLight.Shape.CIRCLE)
                    .setLayoutRes(R.layout.layout_guide_mask2)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight((activity as MainUI).findViewById<RelativeLayout>(R.id.rl_msg), HighLight.Shape.CIRCLE)
                    .setLayoutRes(R.layout.layout_guide_mask3)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight((activity as MainUI).findViewById<RelativeLayout>(R.id.rl_me), HighLight.Shape.CIRCLE)
                    .setLayoutRes(R.layout.layout_guide_mask4)
            )
            .show()
        // Any non-empty companyMode counts as company mode, whatever its value. Only the empty
        // string selects the personal labels and shows the calculator tile.
        if (SpManager.getInstance().companyMode!="") {
            tv_home_user_tips.text="企业定制"
            tv_home_chat_tips.text="企业咨询"
            tv_home_user_tips2.text="您的专属私人法务"
            ll_calc.hide()
        }else{
            tv_home_user_tips.text="个人定制"
            tv_home_chat_tips.text="我要咨询"
            tv_home_user_tips2.text="为您提供全方位的法律服务"
            ll_calc.show()
        }
        val headerView =
                layoutInflater.inflate(R.layout.head_refresh, null)
        pf.headerView = headerView
        // A refresh waits 500 ms, reloads and then marks the refresh complete at once. It does not
        // wait for the network replies that loadData starts.
        pf.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                pf.postDelayed({
                    // The screen may have been left in the meantime: nothing to reload then.
                    if (view == null) return@postDelayed
                    loadData()
                    pf.refreshComplete()
                }, 500)
            }

            // Defers to the library's default check, so a pull starts a refresh only when that
            // check says the content can be pulled down.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

        })
        PictureUtil.loadGif(R.drawable.new_ee_jiayou, iv_avatar)
        // The adapter is given the same datas list that loadData clears and refills, so a reload
        // only needs notifyDataSetChanged and no new adapter.
        adapter = HotAdapter(datas)
        val hotHeader =
                layoutInflater.inflate(R.layout.head_hot, null)
        hotHeader.setOnClickListener {
            startActivity(Intent(activity, HotNewsListUI::class.java))
        }
        adapter.setHeaderView(hotHeader)
        // The tapped row's id is appended to DETAIL_URL to form the share URL. Its title, thumb
        // image and sub_title fill the other extras.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(activity, WebShareUI::class.java).putExtra(
                        "shareUrl",
                        "${NetInfo.DETAIL_URL}${datas[position].id}"
                )
                    .putExtra("shareTitle", datas[position].title)
                    .putExtra(
                            "shareImg", PictureUtil.getServerImg(
                        datas[position].thumb
                )
                    )
                    .putExtra("shareContent", datas[position].sub_title)
                    .putExtra(Constants.TITLE, "热门资讯详情")
            )
        }
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(activity)
        rv.isNestedScrollingEnabled = false
        // Company mode opens the company custom screen. Personal mode opens CustomUI with pid "3".
        ll_custom.setOnClickListener {
            if (SpManager.getInstance().companyMode!=""){
                startActivity(Intent(activity, CompanyCustomPUI::class.java))
            }else{
                startActivity(Intent(activity, CustomUI::class.java).putExtra("pid", "3"))
            }
        }
        ll_consult.setOnClickListener {
            if (SpManager.getInstance().companyMode!=""){
                startActivity(Intent(activity, CompanyConsultUI::class.java))
            }else {
                startActivity(Intent(activity, ConsultUI::class.java))
            }
        }
        ll_case.setOnClickListener {
             startActivity(Intent(activity, CaseUI::class.java))
        }
        ll_document_list.setOnClickListener {
            // A tap is ignored when isFastClick returns true. The mode check then picks the
            // company or personal document list.
            if(isFastClick()){
                return@setOnClickListener
            }
            if (SpManager.getInstance().companyMode!="") {
                startActivity(Intent(activity, CompanyDocumentListUI::class.java))
            }else{
                startActivity(Intent(activity, DocumentListUI::class.java))
            }
        }
        ll_calc.setOnClickListener {
            startActivity(Intent(activity, CalculatorUI::class.java))
        }
        ll_online.setOnClickListener {
            if (isFastClick()){
                return@setOnClickListener
            }
            // When checkLogin returns true, the handler stops here and opens nothing.
            if (checkLogin(activity!!)){
                return@setOnClickListener
            }
            // While isOpen is set, the first stored conversation whose order_sn is empty is reused
            // without a network call and the unread dot is hidden. If no such row exists, the code
            // falls through to the fetch below.
            if (APP.getInstance().isOpen) {
                val list = APP.getInstance().daoInstance.conversationDao.queryBuilder()
                    .where(ConversationDao.Properties.Order_sn.eq("")).list()
                if (list.isNotEmpty()) {
                    val conversation = list[0]
                    iv_unread.hide()
                    startActivity(Intent(activity, MessageDetailUI::class.java)
                            .putExtra(Constants.IS_CHAT,false)
                        .putExtra(Constants.EXTRA_DATA,"")
                        .putExtra(Constants.DETAIL_DATA, gson.toJson(conversation)))
                    return@setOnClickListener
                }
            }
            // Fetches the chat contact and parses it into ChatCs. A null result ends the callback
            // with nothing stored or opened.
            OkGo.get<String>(NetInfo.CHAT_CS)
                .execute(object : DataStringCallback() {
                    override fun getData(data: String) {
                        val cs = gson.fromJson(data, ChatCs::class.java)
                        if (cs != null) {
                            val conversationDao =
                                APP.getInstance().daoInstance.conversationDao
                            val list =
                                conversationDao.queryBuilder()
                                    .where(
                                        ConversationDao.Properties.Order_sn.eq(
                                            ""
                                        )
                                    )
                                    .list()
                            val conversation: Conversation
                            // An existing empty-order_sn row is updated in place with the
                            // contact's avatar, id and name and the current uid. Otherwise a new
                            // row with "0" amount and created_at is inserted or replaced. Both
                            // paths set order_sn to "" so the lookup at the top of this handler
                            // finds the row next time.
                            if (list.isNotEmpty()) {
                                conversation = list[0]
                                conversation.avatar = cs.avatar
                                conversation.id = cs.id
                                conversation.name = cs.name
                                conversation.setUId(SpManager.getInstance().currentUid)
                                conversation.order_sn = ""
                                conversation.status = "0"
                                conversationDao.update(
                                    conversation
                                )
                            } else {
                                conversation = Conversation()
                                conversation.amount = "0"
                                conversation.avatar = cs.avatar
                                conversation.id = cs.id
                                conversation.created_at = "0"
                                conversation.description = ""
                                conversation.name = cs.name
                                conversation.product_title = ""
                                conversation.setUId(SpManager.getInstance().currentUid)
                                conversation.order_sn = ""
                                conversation.status = "0"
                                conversationDao.insertOrReplace(conversation)
                            }
                            // Setting isOpen means later taps take the stored-conversation path
                            // instead of refetching.
                            APP.getInstance().isOpen = true
                            // flagShow stays false for 200 ms, so showUnread calls in that window
                            // do not show the dot. The delayed task then restores flagShow, hides
                            // the dot and opens the message screen with the conversation as JSON.
                            flagShow=false
                            ll_online.postDelayed(Runnable {
                                flagShow=true
                                iv_unread.hide()
                                startActivity(
                                    Intent(
                                        activity,
                                        MessageDetailUI::class.java
                                    ).putExtra(Constants.IS_CHAT,false)
                                        .putExtra(Constants.EXTRA_DATA,"")
                                        .putExtra(
                                        Constants.DETAIL_DATA, gson.toJson(
                                            conversation
                                        )
                                    )
                                )
                            },200)
                        }
                    }
                })
        }
        // Any nowShowMode other than "1", including an empty one, selects the newyear_ icon set.
        // Only "1" selects the plain icons.
        if (SpManager.getInstance().nowShowMode!="1") {
            iv_home_chat.setImageResource(R.drawable.newyear_ic_home_chat)
            iv_home_user.setImageResource(R.drawable.newyear_ic_home_user)
            iv_home_case.setImageResource(R.drawable.newyear_ic_home_case)
            iv_home_document.setImageResource(R.drawable.newyear_ic_home_document)
            iv_home_cate.setImageResource(R.drawable.newyear_ic_home_cal)
            iv_home_connect.setImageResource(R.drawable.newyear_ic_home_connect)
        }else{
            iv_home_chat.setImageResource(R.drawable.ic_home_chat)
            iv_home_user.setImageResource(R.drawable.ic_home_user)
            iv_home_case.setImageResource(R.drawable.ic_home_case)
            iv_home_document.setImageResource(R.drawable.ic_home_document)
            iv_home_cate.setImageResource(R.drawable.ic_home_cate)
            iv_home_connect.setImageResource(R.drawable.ic_home_connect)
        }
    }
    // Assigned in initView. loadData's list callback touches it, so a reply arriving before
    // initView would throw UninitializedPropertyAccessException.
    lateinit var adapter: HotAdapter
    // Holds at most five posts after each successful load, and is shared with the adapter.
    val datas = arrayListOf<PostsList.DataBean>()

    // Any exception from hiding the dot is caught and ignored, so a call made while the view is
    // unavailable has no effect.
    fun hideUnread(){
        try{
            iv_unread.hide()
        }catch (e:Exception){

        }
    }

    fun loadData() {
        // Requests page 1 with cid 1 and child 1. When data is non-null, datas is cleared and
        // refilled with at most the first five entries: 8 items keep indices 0 to 4, and 3 items
        // are all kept. When data is null, the previous list stays on screen.
        OkGo.get<String>(NetInfo.POSTS_LIST).params("page",1).params("cid",1).params("child",1).execute(object :DataStringCallback(){
            override fun getData(data: String) {
                val list = gson.fromJson(data,PostsList::class.java)
                if (list.data!=null){
                    datas.clear()
                    if (list.data.size>5){
                        datas.addAll(list.data!!.subList(0,5))
                    }else{
                        datas.addAll(list.data!!)
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        })
        OkGo.get<String>(NetInfo.PUB_SLIDERS).execute(object : DataStringCallback() {
            override fun getData(data: String) {
                var sliders: ArrayList<PubSliders> = gson.fromJson(data, object :
                        TypeToken<ArrayList<PubSliders>>() {}.type)
                // Items are sorted by their sort value, and lists of 0 or 1 items are left as they
                // are. sortValue throws if a sort value is not an integer string.
                if (sliders.size > 1) {
                    sliders.sortBy { sortValue(it) }
                }
                // Each reload sets the loader, click listener and image list again before start,
                // so the banner always reflects the latest slider order.
                baner.setImageLoader(BannerImageLoader())
                val bannerImages = arrayListOf<String>()
                // bannerImages is built from sliders after sorting, so banner position n matches sliders[n]
                // in the click listener.
                for (slider in sliders) {
                    bannerImages.add(slider.image)
                }
                baner.setOnBannerListener(object :OnBannerListener{
                    override fun OnBannerClick(position: Int) {
                        // The detail URL is PUB_SLIDERS2 followed by "/detail?id=" and the
                        // slider's id. The slider's title is used both as the share title and as
                        // the screen title.
                        startActivity(
                                Intent(
                                        activity,
                                        WebShareUI::class.java
                                ).putExtra("shareUrl", NetInfo.PUB_SLIDERS2+"/detail?id="+sliders[position].id)
                                        .putExtra("shareTitle", sliders[position].title)
                                        .putExtra(
                                                "shareImg", PictureUtil.getServerImg(
                                                sliders[position].image
                                        )
                                        )
                                        .putExtra("shareContent", sliders[position].information)
                                        .putExtra(Constants.TITLE, sliders[position].title)
                        )
                    }
                })
                baner.setImages(bannerImages)
                baner.isAutoPlay(true)
                baner.start()
                // context!! throws NullPointerException if the fragment is no longer attached when
                // the slider reply arrives.
                val dialog = ImgDialog(context!!)
                dialog.show()
                dialog.dismiss()
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    // Guards showUnread. It is cleared only during the 200 ms delay before the message screen
    // opens, and set again when that delay ends.
    var flagShow=true
    // Shows the dot only while flagShow is true. Hiding goes through hideUnread or the tile
    // handlers.
    fun showUnread(){
        if (flagShow) {
            iv_unread.show()
        }
    }

    // Used as the sortBy key, so sliders are ordered by the integer value of sort in ascending
    // order: sort values "3", "1", "2" give the order 1, 2, 3.
    fun sortValue(p: PubSliders): Int {
        return p.sort.toInt()
    }
}
