package com.prinolia.jcps.app

/**
 * 常量数据
 */
object AppConstance {

    /**
     * Bundle
     * Token 默认key
     * */
    const val BUNDLE_USER_TOKEN = "token"
    //用户 默认key
    const val BUNDLE_USER_INFO = "userInfo"

    //商品 默认key
    const val BUNDLE_CHARITY_ITEM = "charityItem"
    const val BUNDLE_FLAGSHIP_TITLE = "flagshipTitle"
    const val BUNDLE_CATE_CHILD = "cateChild"

    //商品ID
    const val BUNDLE_GOODS_ID = "goodsId"
    //商品会员
    const val BUNDLE_GOODS_MEMBER = "goodsMember"

    //会员地址类型
    const val BUNDLE_ADDRESS_ENTITY = "addressEntity"
    /**
     * Bundle keys are matched by value, so the sending and receiving screens must use the same
     * constant. Changing a value breaks extras that are already passed between screens.
     */
    const val BUNDLE_ADDRESS_TYPE = "addressType"

    // 订单ID
    const val BUNDLE_ORDER_ID = "orderId"
    const val BUNDLE_ORDER_STATUS = "orderStatus"

    const val BUNDLE_USER_AGREE = "agree"

    const val BUNDLE_WEB_VIEW = "webView"

    const val BUNDLE_MEMBER_ACTION = "memberAction"

    //my fragment 会员 充值/续费 跳转 标识
    const val BUNDLE_ORDER_PAY = "orderPay"

    //进行支付的整理数据
    const val BUNDLE_PAY_MAIN = "payMain"

    //提交订单 确认数据
    const val BUNDLE_SUBMIT_CONFIRM = "submitConfirmEntity"


}
