/*
 * Wraps each server endpoint in a static method that builds a fastjson JSONObject body, posts it
 * through Request.post_new (or Request.PostFile for the avatar bitmap) with an endpoint path, a
 * literal two-digit code and the caller's channel_version, and parses the returned text into a
 * ResponseMessage typed for that endpoint. The methods share no mutable state; they read only the
 * path constants and, in getCollectDetailUrl, the H5 host from WApplication. Every request method
 * has the same shape: response starts as null, all work sits in one try block, and any Exception
 * leaves null as the return value. Callers must therefore null-check the result before reading it.
 * No call order is enforced here; each method sends whatever token the caller passes in.
 */
package com.belmetor.c.api;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.app.WApplication;
import com.belmetor.c.bean.GetAddAddress;
import com.belmetor.c.bean.GetAddress;
import com.belmetor.c.bean.GetArticle;
import com.belmetor.c.bean.GetClient;
import com.belmetor.c.bean.GetCollect;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.bean.GetCouponCount;
import com.belmetor.c.bean.GetDescription;
import com.belmetor.c.bean.GetOrder;
import com.belmetor.c.bean.GetOrderConfirm;
import com.belmetor.c.bean.GetOrderDetail;
import com.belmetor.c.bean.GetOrderUnPay;
import com.belmetor.c.bean.GetPayType;
import com.belmetor.c.bean.GetPingppPay;
import com.belmetor.c.bean.GetShare;
import com.belmetor.c.bean.GetUnpayCount;
import com.belmetor.c.bean.GetUser;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.bean.GetUserMessage;
import com.belmetor.c.bean.GetUserMiNi;
import com.belmetor.c.bean.GetUserWX;
import com.belmetor.c.model.WK_Feedback;
import com.belmetor.c.model.WK_Share;
import com.belmetor.c.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class AAPI {
	/**
	 * Relative page path that getCollectDetailUrl appends to the H5 host; it is never sent through
	 * Request, so it has no two-digit code.
	 */
	private static final String ACTION_COLLECT_DETAIL = "Collection/Detail";

	/**
	 * Public endpoint path for callers; submitToServer accepts any such path as its action
	 * argument and posts userToken plus msgIds to it.
	 */
	public static final String ACTION_ADD_COLLECT = "user/v2/favoriteAdd";

	/**
	 * Public endpoint path, like ACTION_ADD_COLLECT, that can be handed to submitToServer as its
	 * action.
	 */
	public static final String ACTION_DELETE_MSGS = "user/v2/chatMessageDel";

	/************************************************************
	 * 得到收藏详情Url地址
	 * 
	 * @Title: getCollectDetailUrl
	 * @Description: 得到收藏详情Url地址
	 * @param collectId
	 * @param userToken
	 * @return String 返回类型
	 ************************************************************/
	public static String getCollectDetailUrl(String collectId, String userToken) {
		// If either argument is null or empty, the method returns an empty string instead of a URL
		// with a blank parameter, so callers should treat "" as "no link".
		if (StringUtility.isNullOrEmpty(collectId) || StringUtility.isNullOrEmpty(userToken)) {
			return "";
		}
		// The host and path are joined with no separator, so the host must end with its own slash:
		// host H/, id 7 and token t give H/Collection/Detail?id=7&usertoken=t. String.format
		// inserts the values exactly as given.
		return String.format("%1$s%2$s?id=%3$s&usertoken=%4$s", WApplication.getInstance().getH5Host(), ACTION_COLLECT_DETAIL, collectId, userToken);
	}

	/**
	 * 首次进入登录
	 * 
	 * @param deviceId 手机唯一Id
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<GetUser> userDeviceLogin(String deviceId, String channel_version) {
		// Stays null unless parsing finishes; a null return covers failures in building the body,
		// sending, or parsing, and carries no detail of which one happened.
		ResponseMessage<GetUser> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("deviceId", deviceId);
			// Device type is always the literal "Android"; the same value is sent by
			// User_Login_Register.
			jobj.put("deviceType", "Android");
			// The arguments are the endpoint path, a per-endpoint code ("01" here, "02" or "03" on
			// some other endpoints), the serialized body and channel_version. Nothing here derives
			// the code, so keep each endpoint's value unchanged when editing.
			String jsonString = Request.post_new("user/v2/deviceLogin", "01", jobj.toJSONString(), channel_version);
			// The anonymous TypeReference subclass keeps the generic argument at runtime. Without
			// it, fastjson could not know that the payload is GetUser and would leave it as a
			// plain JSON object.
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUser>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 退出登录
	 * 
	 * @param token
	 * @param groupId
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<GetUser> Logout(String token, String groupId, String channel_version) {
		ResponseMessage<GetUser> response = null;
		try {
			JSONObject jobj = new JSONObject();
			// Logout sends the token under "userToken", together with groupId.
			jobj.put("userToken", token);
			jobj.put("groupId", groupId);
			String jsonString = Request.post_new("user/v2/logout", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUser>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 首页默认描述
	 * 
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetDescription> userDescription(String channel_version) {
		ResponseMessage<GetDescription> response = null;
		try {
			// No parameters are needed, so an empty string is passed as the body instead of a
			// serialized object.
			String jsonString = Request.post_new("user/v2/description", "02", "", channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetDescription>>() {
			});
		} catch (Exception ex) {
			// Unlike most methods here, the failure is printed before null is returned; wxLogin
			// does the same. Printing does not change what callers receive.
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * 微信登录
	 * 
	 * @param token
	 * @return
	 */
	public static ResponseMessage<GetUserWX> wxLogin(String token, String wxCode, String channel_version) {
		ResponseMessage<GetUserWX> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The wxCode argument travels under the key "wxUserInfo", not under a code key.
			jobj.put("wxUserInfo", wxCode);
			String jsonString = Request.post_new("user/v2/wxLogin", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUserWX>>() {
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * 用户登录注册
	 * 
	 * @param token
	 * @param deviceId 手机唯一Id
	 * @param phone 手机号
	 * @param verifyCode 验证码
	 * @param channel_version 商户版本
	 * @param unionId
	 * @return
	 */
	public static ResponseMessage<GetUser> User_Login_Register(String token, String deviceId, String phone, String verifyCode, String unionId, String channel_version) {
		ResponseMessage<GetUser> response = null;
		try {
			JSONObject jobj = new JSONObject();
			// In this login request the token goes under "refToken" rather than the "userToken"
			// key that the other endpoints use.
			jobj.put("refToken", token);
			jobj.put("deviceId", deviceId);
			jobj.put("deviceType", "Android");
			jobj.put("phone", phone);
			jobj.put("verifyCode", verifyCode);
			// The lowercase "unionid" key is added only for a non-empty unionId, so a null or ""
			// argument produces a body without the key at all.
			if (!StringUtility.isNullOrEmpty(unionId)) {
				jobj.put("unionid", unionId);
			}
			String jsonString = Request.post_new("user/v2/login", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUser>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param phone 手机号
	 * @return
	 */
	public static ResponseMessage<String> User_VerifyCodeSend(String phone, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("phone", phone);
			// Only the phone number is sent; no token is needed for this call, and it uses code
			// "02".
			String jsonString = Request.post_new("user/v2/verifyCodeSend", "02", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 修改用户昵称
	 * 
	 * @param token 用户TOKEN
	 * @param nickName 昵称
	 * @return
	 */
	public static ResponseMessage<GetUserDetail> User_UserInfoSet(String token, String nickName, String channel_version) {
		ResponseMessage<GetUserDetail> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("nickName", nickName);
			String jsonString = Request.post_new("user/v2/userInfoSet", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUserDetail>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 修改头像
	 * 
	 * @param token 用户TOKEN
	 * @param bm 图片
	 * @return
	 */
	public static ResponseMessage<GetUserDetail> User_UserIconSet(String token, Bitmap bm, String channel_version) {
		ResponseMessage<GetUserDetail> response = null;
		try {
			// This call has no JSON body: the bitmap and token go straight to Request.PostFile,
			// which returns the response text parsed below.
			String jsonString = Request.PostFile("user/v2/userIconSet", bm, token, channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUserDetail>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/***
	 * 得到订单列表
	 * 
	 * @param token
	 * @param pageNum
	 * @param pageSize
	 * @param orderStatus 为空时不按状态筛选
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<ArrayList<GetOrder>> userGetOrderList(String token, int pageNum, int pageSize, String orderStatus, String channel_version) {
		ResponseMessage<ArrayList<GetOrder>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// Paging values are put as ints, so they serialize as JSON numbers, not strings.
			jobj.put("pageNum", pageNum);
			jobj.put("pageSize", pageSize);
			// The orderStatus filter is omitted when null or empty; for example, "" sends only
			// token, pageNum and pageSize, which asks for the list with no status filter.
			if (!StringUtility.isNullOrEmpty(orderStatus)) {
				jobj.put("orderStatus", orderStatus);
			}
			String jsonString = Request.post_new("user/v2/orderList", "02", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<GetOrder>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 得到未支付订单列表
	 * 
	 * @param token
	 * @param pageNum
	 * @param pageSize
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetOrderUnPay> getUnPayedOrderList(String token, int pageNum, int pageSize, String channel_version) {
		ResponseMessage<GetOrderUnPay> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("pageNum", pageNum);
			jobj.put("pageSize", pageSize);
			// Unlike orderList, this endpoint's payload is parsed as a single GetOrderUnPay object
			// rather than an array.
			String jsonString = Request.post_new("user/v2/unpayOrderList", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetOrderUnPay>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/************************************************************
	 * 删除订单
	 * 
	 * @Title: deleteOrder
	 * @Description: 删除订单
	 * @param token
	 * @param orderId
	 * @param channel_version
	 * @return ResponseMessage<String> 返回类型
	 ************************************************************/
	public static ResponseMessage<String> deleteOrder(String token, String orderId, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("orderId", orderId);
			String jsonString = Request.post_new("user/v2/orderDelete", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 订单详情
	 * 
	 * @param token
	 * @param orderId 订单Id
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<GetOrderDetail> userGetOrderDetail(String token, String orderId, String channel_version) {
		ResponseMessage<GetOrderDetail> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("orderId", orderId);
			// This is the only endpoint here that uses code "03".
			String jsonString = Request.post_new("user/v2/orderDetail", "03", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetOrderDetail>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 得到个人信息
	 * 
	 * @param token
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetUserDetail> getUserInfo(String token, String channel_version) {
		ResponseMessage<GetUserDetail> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			String jsonString = Request.post_new("user/v2/userInfo", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUserDetail>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 收货地址列表
	 * 
	 * @param token
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<ArrayList<GetAddress>> getAddressList(String token, String channel_version) {
		ResponseMessage<ArrayList<GetAddress>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			String jsonString = Request.post_new("user/v2/addressList", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<GetAddress>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 新增收货地址
	 * 
	 * @param token
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetAddAddress> addAddress(String token, String remark, String address, String channel_version) {
		ResponseMessage<GetAddAddress> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("address", address);
			jobj.put("remark", remark);
			// City is always sent as an empty string; modifyAddress does the same, and only remark
			// and address carry user input.
			jobj.put("city", "");
			String jsonString = Request.post_new("user/v2/addressAdd", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetAddAddress>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 修改收货地址
	 * 
	 * @param token 用户token
	 * @param addressId 地址id
	 * @param remark 备注
	 * @param address 地址
	 * @param channel_version 商户
	 * @return
	 */
	public static ResponseMessage<GetAddAddress> modifyAddress(String token, String addressId, String remark, String address, String channel_version) {
		ResponseMessage<GetAddAddress> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The address being edited is identified by the key "id", not "addressId";
			// deleteAddress uses the same key.
			jobj.put("id", addressId);
			jobj.put("address", address);
			jobj.put("remark", remark);
			jobj.put("city", "");
			String jsonString = Request.post_new("user/v2/addressEdit", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetAddAddress>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 删除收货地址
	 * 
	 * @param token 用户token
	 * @param addressId 地址id
	 * @param channel_version 商户
	 * @return
	 */
	public static ResponseMessage<GetAddAddress> deleteAddress(String token, String addressId, String channel_version) {
		ResponseMessage<GetAddAddress> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("id", addressId);
			String jsonString = Request.post_new("user/v2/addressDelete", "01", jobj.toJSONString(), channel_version);
			// Delete is parsed into the same GetAddAddress payload type as add and edit.
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetAddAddress>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 首页UserMini详情
	 * 
	 * @param userId
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetUserMiNi> Main_UserMiNiInfo(String userId, String channel_version) {
		ResponseMessage<GetUserMiNi> response = null;
		try {
			JSONObject jobj = new JSONObject();
			// The request is keyed by userId alone; no token is included.
			jobj.put("userId", userId);
			String jsonString = Request.post_new("user/v2/userMiNiInfo", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUserMiNi>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 获取聊天消息
	 * 
	 * @param token
	 * @param startIndex
	 * @param pageSize
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<ArrayList<GetUserMessage>> userChatMessages(String token, int startIndex, int pageSize, String channel_version) {
		ResponseMessage<ArrayList<GetUserMessage>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			// The token argument is sent as "userToken", and paging uses a start index rather
			// than a page number.
			jobj.put("userToken", token);
			jobj.put("startIndex", startIndex);
			jobj.put("pageSize", pageSize);
			// Uses code "02", the same as orderList, appPay and verifyCodeSend.
			String jsonString = Request.post_new("user/v2/chatMessages", "02", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<GetUserMessage>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 订单结算
	 * 
	 * @param orderId
	 * @param payType
	 * @param stripeToken 为空时不上送
	 * @param token
	 * @param channel_version
	 * @param ip
	 * @return
	 */
	public static ResponseMessage<GetPingppPay> userPayPingpp(String orderId, String payType, String stripeToken, String token, String channel_version, String ip) {
		ResponseMessage<GetPingppPay> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("orderId", orderId);
			jobj.put("payType", payType);
			jobj.put("clientType", "Android");
			// The client IP is passed through exactly as the caller supplies it; nothing here
			// looks it up or validates it.
			jobj.put("ip", ip);
			// The stripeToken key is added only when the value is non-empty, so for other pay
			// types the body carries just token, orderId, payType, clientType and ip.
			if (!StringUtility.isNullOrEmpty(stripeToken)) {
				jobj.put("stripeToken", stripeToken);
			}

			// The result is a GetPingppPay payload, the same type userPayMerge returns.
			String jsonString = Request.post_new("user/v2/appPay", "02", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetPingppPay>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 合单结算
	 * 
	 * @param token
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetPingppPay> userPayMerge(String token, String payType, String channel_version) {
		ResponseMessage<GetPingppPay> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("payType", payType);
			jobj.put("clientType", "Android");
			// No order id is sent: the body holds only token, payType and clientType, which is how
			// this differs from userPayPingpp.
			String jsonString = Request.post_new("user/v2/mergePay", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetPingppPay>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 按传入的接口提交消息Id列表
	 * 
	 * @param token
	 * @param list
	 * @param action
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<String> submitToServer(String token, ArrayList<String> list, String action, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The list serializes as a JSON array under "msgIds"; for example, ["a","b"] becomes
			// "msgIds":["a","b"], and an empty list is sent as [].
			jobj.put("msgIds", list);
			// The endpoint path comes from the caller, so this one method serves any action that
			// takes userToken plus msgIds with code "01".
			String jsonString = Request.post_new(action, "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 获得分享内容
	 * 
	 * @param token
	 * @param list
	 * @param channel_version
	 * @return GetShare
	 */
	public static ResponseMessage<GetShare> getShareContent(String token, ArrayList<String> list, String channel_version) {
		ResponseMessage<GetShare> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("msgIds", list);
			// Same body shape as submitToServer, but the path is fixed and the payload is parsed
			// as GetShare instead of a String.
			String jsonString = Request.post_new("user/v2/favoriteForward", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetShare>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 按经纬度获取poke信息列表
	 * 
	 * @param userToken
	 * @param longitude
	 * @param latitude
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<String> pokeInfoList(String userToken, String longitude, String latitude, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", userToken);
			// Coordinates are taken as strings and serialize as JSON strings, not numbers; callers
			// format them before passing them in.
			jobj.put("longitude", longitude);
			jobj.put("latitude", latitude);
			String jsonString = Request.post_new("user/v2/pokeInfoList", "01", jobj.toJSONString(), channel_version);
			// The payload type is String, so no bean mapping happens here.
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 获取未支付的订单数目
	 * 
	 * @param userToken
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetUnpayCount> getUnpayCount(String userToken, String channel_version) {
		ResponseMessage<GetUnpayCount> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", userToken);
			String jsonString = Request.post_new("user/v2/unpayCount", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetUnpayCount>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 得到可用优惠券数目
	 * 
	 * @param userToken
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetCouponCount> getCouponCount(String userToken, String channel_version) {
		ResponseMessage<GetCouponCount> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", userToken);
			// Only the token is sent; the count of usable coupons comes back in a GetCouponCount
			// payload.
			String jsonString = Request.post_new("user/v2/ticketCanUseCount", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetCouponCount>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 得到优惠卷
	 * 
	 * @param token
	 * @param ticketStatus
	 * @param pageNum
	 * @param pageSize
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<ArrayList<GetCoupon>> getCouponList(String token, ArrayList<Integer> ticketStatus, int pageNum, int pageSize, String channel_version) {
		ResponseMessage<ArrayList<GetCoupon>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The status filter is sent only when the list is non-null and non-empty: [1, 2]
			// becomes "ticketStatus":[1,2], while null or [] leaves the key out entirely.
			if ((ticketStatus != null) && (ticketStatus.size() > 0)) {
				jobj.put("ticketStatus", ticketStatus);
			}
			jobj.put("pageNum", pageNum);
			jobj.put("pageSize", pageSize);
			String jsonString = Request.post_new("user/v2/ticketList", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<GetCoupon>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 得到选择的优惠劵列表
	 * 
	 * @param token
	 * @param orderId
	 * @param pageNum
	 * @param pageSize
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<ArrayList<GetCoupon>> getChooseCouponList(String token, String orderId, int pageNum, int pageSize, String channel_version) {
		ResponseMessage<ArrayList<GetCoupon>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The orderId ties the returned coupons to one order, which is what separates this
			// from getCouponList.
			jobj.put("orderId", orderId);
			jobj.put("pageNum", pageNum);
			jobj.put("pageSize", pageSize);
			String jsonString = Request.post_new("user/v2/chooseTicketList", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<GetCoupon>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 兑换优惠券
	 * 
	 * @param token
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<String> exchangeCoupon(String token, String ticketCode, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The user-entered code is sent under "ticketCode" exactly as passed.
			jobj.put("ticketCode", ticketCode);
			String jsonString = Request.post_new("user/v2/ticketAdd", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 得到收藏列表
	 * 
	 * @param token
	 * @param pageNum
	 * @param pageSize
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<ArrayList<GetCollect>> getCollectList(String token, int pageNum, int pageSize, String channel_version) {
		ResponseMessage<ArrayList<GetCollect>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("pageNum", pageNum);
			jobj.put("pageSize", pageSize);
			String jsonString = Request.post_new("user/v2/favoriteList", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<GetCollect>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 删除收藏
	 * 
	 * @param token
	 * @param collectionId 收藏Id
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<ArrayList<String>> deleteCollect(String token, String collectionId, String channel_version) {
		ResponseMessage<ArrayList<String>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("collectionId", collectionId);
			// The payload is parsed as a list of strings rather than a bean.
			String jsonString = Request.post_new("user/v2/favoriteDel", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<String>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 选择优惠卷
	 * 
	 * @param token
	 * @param orderId
	 * @param ticketId
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<String> selectCoupon(String token, String orderId, String ticketId, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("orderId", orderId);
			// With an empty ticketId, the body carries only token and orderId, so the same
			// endpoint is called without a ticket.
			if (!StringUtility.isNullOrEmpty(ticketId)) {
				jobj.put("ticketId", ticketId);
			}
			String jsonString = Request.post_new("user/v2/ticketChange", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 上送日志
	 * 
	 * @param token
	 * @param type
	 * @param pokeId
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<String> logUpload(String token, String type, String pokeId, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The type argument is sent under the key "logType", alongside the pokeId it refers
			// to.
			jobj.put("logType", type);
			jobj.put("pokeId", pokeId);
			String jsonString = Request.post_new("user/v2/commonLog", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 得到活动列表
	 * 
	 * @param token
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<ArrayList<ArrayList<GetArticle>>> getEvent(String token, String channel_version) {
		ResponseMessage<ArrayList<ArrayList<GetArticle>>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			String jsonString = Request.post_new("user/v2/activityList", "01", jobj.toJSONString(), channel_version);
			// The payload is a list of lists: for example [[a,b],[c]] yields two inner ArrayLists
			// of GetArticle, with two items and one item.
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<ArrayList<ArrayList<GetArticle>>>>() {
			});
		} catch (Exception ex) {
		}
		return response;

	}

	/**
	 * 得到最新客户端信息
	 * 
	 * @param token
	 * @param version
	 * @param channel_version 商户版本
	 * @return
	 */
	public static ResponseMessage<GetClient> getLatestClient(String token, String version, String channel_version) {
		ResponseMessage<GetClient> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// version is the client version being checked and is sent in the body; channel_version
			// goes separately to Request.post_new.
			jobj.put("version", version);
			String jsonString = Request.post_new("user/v2/clientInfo", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetClient>>() {
			});
		} catch (Exception ex) {
		}
		return response;

	}

	/**
	 * 获取支付方式
	 * 
	 * @param token
	 * @param orderId
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetPayType> getPayType(String token, String orderId, String channel_version) {
		ResponseMessage<GetPayType> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("orderId", orderId);
			// The order id and the fixed client type "Android" are both part of the query, so the
			// available pay types can differ per order and client.
			jobj.put("clientType", "Android");
			String jsonString = Request.post_new("user/v2/payTypes", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetPayType>>() {
			});
		} catch (Exception ex) {
		}
		return response;

	}

	/**
	 * 支付回来后去请求
	 * 
	 * @param token
	 * @param orderId
	 * @param btnType 回来的类型
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<GetOrderConfirm> nonRegularOrder(String token, String orderId, String btnType, String channel_version) {
		ResponseMessage<GetOrderConfirm> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("orderId", orderId);
			jobj.put("clientType", "Android");
			// btnType is passed through as given, with no check on its value.
			jobj.put("btnType", btnType);
			String jsonString = Request.post_new("user/v2/nonRegularOrderReq", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<GetOrderConfirm>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 上传crash日志
	 * 
	 * @param log
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<String> uploadLog(String log, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("crashLog", log);
			// This path uses the "user/log" prefix instead of "user/v2", and no token is sent, so
			// it can be called without a logged-in user.
			String jsonString = Request.post_new("user/log/crashLog", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 分享App的内容
	 * 
	 * @param token
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<WK_Share> Main_ShareInfo(String token, String channel_version) {
		ResponseMessage<WK_Share> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			// The payload maps to the WK_Share model class rather than a Get* bean.
			String jsonString = Request.post_new("user/v2/shareInfo", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<WK_Share>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 意见反馈列表
	 * 
	 * @param token
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<List<WK_Feedback>> User_FeedbackList(String token, String channel_version) {
		ResponseMessage<List<WK_Feedback>> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			String jsonString = Request.post_new("user/v2/feedbackList", "01", jobj.toJSONString(), channel_version);
			// Parsed as a List of WK_Feedback, not an ArrayList like the other list endpoints, so
			// callers get the List interface only.
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<List<WK_Feedback>>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}

	/**
	 * 发送意见反馈
	 * 
	 * @param token
	 * @param content
	 * @param channel_version
	 * @return
	 */
	public static ResponseMessage<String> User_Feedback(String token, String content, String channel_version) {
		ResponseMessage<String> response = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("userToken", token);
			jobj.put("content", content);
			// The content is sent as given; no length or emptiness check happens here.
			String jsonString = Request.post_new("user/v2/feedback", "01", jobj.toJSONString(), channel_version);
			response = JSON.parseObject(jsonString, new TypeReference<ResponseMessage<String>>() {
			});
		} catch (Exception ex) {
		}
		return response;
	}
}
