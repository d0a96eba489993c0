/*
 * Holds endpoint path strings for the server API, one per operation: ads, mall info, categories,
 * goods and their details, favorites, cart, addresses and areas, orders, refunds and evaluations.
 * The class has no behavior; every member is a public static final String, so callers join these
 * to a base address themselves.
 */
package utils;

/**
 * Most paths begin with a slash, but getArea, postOrderBack and postEvaluate do not, and getArea
 * starts with a capital letter. Paths ending in a question mark take query parameters appended
 * directly; the others end at the handler name, so any joining code must handle both forms.
 */
public class JsonID {
	// 页面 的API 链接
	public static final String ipaddress = "";
	// 广告
	public static final String advertising = "/api/get_Ads.ashx?";
	// 商城信息
	public static final String get_mallInfo = "/api/mall/get_mallInfo.ashx?";
	// 分类
	public static final String classification = "/api/mall/get_Category.ashx?";

	// 所有商品列表
	public static final String commodities = "/api/mall/get_Goods.ashx?";

	// 商品详情
	public static final String getGoodDetails = "/api/mall/get_GoodDetails.ashx?";

	// 商品收藏查询
	public static final String getFavorites = "/api/mall/get_Favorites.ashx?";

	// 商品收藏添加
	public static final String postFavoritesAdd = "/api/mall/post_FavoritesAdd.ashx";

	// 商品收藏删除
	public static final String postFavoritesDelete = "/api/mall/post_FavoritesDelete.ashx";

	// 购物车添加
	public static final String postcartAdd = "/api/mall/post_cartAdd.ashx?";

	// 购物车查询
	public static final String getcartList = "/api/mall/get_cartList.ashx?";

	// 购物车数量变化
	public static final String postcartUpdate = "/api/mall/post_cartUpdate.ashx?";
	// 购物车删除商品
	public static final String postcartDelete = "/api/mall/post_cartDelete.ashx?";

	// 地址查询
	public static final String getmyAddress = "/api/mall/get_myAddress.ashx?";

	// 地址增加
	public static final String postaddAddress = "/api/mall/post_addAddress.ashx";

	// 地址删除

	public static final String postdeleteAddress = "/api/mall/post_deleteAddress.ashx";
	// 地址修改
	public static final String posteditAddress = "/api/mall/post_editAddress.ashx";

	// 获取地区列表数据
	public static final String getArea = "Api/mall/get_area.ashx";
	// 订单提交
	public static final String postordersubmit = "/api/mall/post_ordersubmit.ashx";

	// 订单状态修改
	public static final String post_changeOrderSta = "/api/mall/post_changeOrderSta.ashx";

	// 获取默认地址
	public static final String getdefaultAddress = "/api/mall/get_defaultAddress.ashx?";

	// 获取订单列表
	public static final String getmyorders = "/api/mall/get_myorders.ashx?";

	// 退货
	public static final String postOrderBack = "api/mall/post_OrderRefund.ashx";

	// 评价
	public static final String postEvaluate = "api/mall/post_OrderEvaluate.ashx";

	// 设置默认地址
	public static final String postsetdefaultAddress = "/api/mall/post_setdefaultAddress.ashx";

}
