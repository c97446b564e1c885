/*
 * Hosts a three-page pager of order fragments (task, pick-up, deliver) kept in step with three
 * radio buttons, and reacts to MainViewModel results. initData starts location, order refresh and
 * tab counts. initViewMode forwards each location update to the view model and observes request
 * results: a failure shows a toast, and a success shows the shared confirm popup and reloads the
 * affected lists. One lazily built popup is reused for every message, and the action last given to
 * it decides what its confirm button does.
 */
package com.prinolia.jcps.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.prinolia.jcps.R
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.base.BaseAbstractActivity
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.mode.vm.MainViewModel
import com.prinolia.jcps.popup.ConfirmCancelPopup
import com.prinolia.jcps.ui.mine.MineActivity
import com.prinolia.jcps.utils.AMapLocationUtils
import com.welvivo.network.HttpServiceStatus
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : ViewModeActivity<MainViewModel>() {

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    // The confirm callback dismisses first, then branches on the action set by the latest
    // setAction call; cancel only dismisses. CONFIRM_PICKUP and a null action reach the empty else
    // branch, so confirm just closes the popup.
    private val confirmCancelPopup: ConfirmCancelPopup by lazy {
        ConfirmCancelPopup(this, { any, action ->
            confirmCancelPopup.dismiss()
            when (action) {

                //跳转到待取货界面
                ConfirmCancelPopup.Action.CONFIRM_TASK -> {
                    // Index 1 is MainPickupFragment. The button is checked here as well as through
                    // onPageSelected, so it stays right even when the pager is already on that
                    // page.
                    vpMainBody.currentItem = 1
                    rbMainPickup.isChecked = true
                }
                ConfirmCancelPopup.Action.CONFIRM_CALL -> {

                    // For CONFIRM_CALL, the value comes from setAny with the phone number the view
                    // model sent.
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    val dial = Intent(Intent.ACTION_DIAL)
                    dial.data = Uri.parse("tel:$any")
                    startActivity(dial)
                }
                else -> {

                }
            }
        }, { _, _ ->
            confirmCancelPopup.dismiss()
        })
    }


    override fun viewModel(): MainViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(
            MainViewModel::class.java
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(false, view = flMainBar)
    }

    override fun initView() {

        val fragments = mutableListOf(
            MainTaskFragment.newInstance(),
            MainPickupFragment.newInstance(),
            MainGiveFragment.newInstance()
        )

        // The limit applies on each side of the current page, so a value of 3 with three pages
        // keeps every fragment attached.
        vpMainBody.offscreenPageLimit = fragments.size
        vpMainBody.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            // Left empty so pages are never removed. getItem always hands back the same three
            // instances from the list.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
        }
        vpMainBody.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Maps 0 to task, 1 to pick-up and 2 to deliver; any other position falls back to the
            // task button.
            override fun onPageSelected(position: Int) {
                when (position) {
                    1 -> {
                        rbMainPickup.isChecked = true
                    }
                    2 -> {
                        rbMainGive.isChecked = true
                    }
                    else -> {
                        rbMainTask.isChecked = true
                    }
                }
            }
        })

        // Clicks only move the pager. The page listener then checks the matching button, so both
        // paths end in the same state.
        rbMainTask.setOnClickListener {
            vpMainBody.currentItem = 0
        }

        rbMainPickup.setOnClickListener {
            vpMainBody.currentItem = 1
        }

        rbMainGive.setOnClickListener {
            vpMainBody.currentItem = 2
        }

        ivMainMine.setOnClickListener {
            MineActivity.open(this@MainActivity)
        }

        ivMainMore.setOnClickListener {

        }
    }

    override fun initData() {
        //请求地理位置
        viewModel.startLocation()
        // Sends location, order refresh and tab-count requests in that order; their results arrive
        // later through the LiveData observed in initViewMode.
        viewModel.startOrderRefresh()
        viewModel.orderListTab()
    }

    override fun initViewMode() {
        //位置信息回调
        AMapLocationUtils.instance().locationDataLiveData.observe(this, Observer { location ->
            viewModel.sendLocation(location)
        })

        // A success rewrites the two tab labels with their counts; for example, to_be_picked_up =
        // 3 gives "待取货(3)".
        viewModel.orderTabLiveData.observe(this, Observer { response ->

            if (response.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(response.statusTip)
            }

            if (response.statusCode == HttpServiceStatus.Status.SUCCESS) {

                // A null body leaves the labels as they were.
                response.httpData?.data?.let {

                    //待取货
                    rbMainPickup.text = "待取货(${it.to_be_picked_up})"

                    //待送达
                    rbMainGive.text = "待送达(${it.to_be_served})"
                }
            }
        })

        // After an order is accepted it leaves the task list and joins the pick-up list, so both
        // lists and the tab counts are reloaded.
        viewModel.baseReceivingLiveData.observe(this, Observer{ response ->

            if (response.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(response.statusTip)
            }

            if (response.statusCode == HttpServiceStatus.Status.SUCCESS) {

                // Confirming here switches the pager to the pick-up page through CONFIRM_TASK.
                confirmCancelPopup.setMessage("接单成功， 请到待取货界面，查看订单详情!").setAction(ConfirmCancelPopup.Action.CONFIRM_TASK).setGoneCancel(true).showPopupWindow()
                viewModel.orderListTask()
                viewModel.orderListTab()
                viewModel.orderListPickUp()
            }
        })

        // A successful pick-up moves the order from the pick-up list to the deliver list, so the
        // tab counts and both of those lists are reloaded.
        viewModel.baseWithdrawalLiveData.observe(this, Observer { response ->

            if (response.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(response.statusTip)
            }

            if (response.statusCode == HttpServiceStatus.Status.SUCCESS) {

                confirmCancelPopup.setMessage("取货完成， 是否立即导航送货？").setAction(ConfirmCancelPopup.Action.CONFIRM_PICKUP).showPopupWindow()
                viewModel.orderListTab()
                viewModel.orderListPickUp()
                viewModel.orderListGive()
            }
        })

        viewModel.baseServiceLiveData.observe(this, Observer{ response ->

            if (response.statusCode == HttpServiceStatus.Status.FAILURE) {
                toast(response.statusTip)
            }

            if (response.statusCode == HttpServiceStatus.Status.SUCCESS) {
                // A null action makes confirm only close the popup.
                confirmCancelPopup.setMessage("辛苦了，已经成功送达").setAction(null).showPopupWindow()
                viewModel.orderListTab()
                viewModel.orderListGive()
            }
        })

        // A null phone value is ignored. setAny stores the number, which the CONFIRM_CALL branch
        // reads back as any to build the tel: URI.
        viewModel.baseCallPhoneLiveData.observe(this, Observer { phone ->

            phone?.let {
                confirmCancelPopup.setMessage("联系电话：$it").setAction(ConfirmCancelPopup.Action.CONFIRM_CALL).setAny(it).showPopupWindow()
            }
        })
    }

    // Runs when the user comes back from another activity, such as MineActivity, so the tab counts
    // and deliver list reflect changes made meanwhile.
    override fun onRestart() {
        super.onRestart()
        viewModel.orderListTab()
        viewModel.orderListGive()
    }
}
