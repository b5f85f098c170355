/*
 * Stand-in for the app's backend server (its data and business rules): the in-memory state
 * behind the API paths of api/AAPI.java. Users, their lists and the exchange codes live here;
 * the lists a new user starts with come from the seed JSON, not from code.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One in-memory state; its entry methods are synchronized. An API error is thrown as
 * {@link ApiException} and becomes the envelope's Code and Message.
 */
class State {
	static final int UNPAID = 20;
	static final int PAID = 30;

	/**
	 * An API error: Code and Message of the reply envelope.
	 */
	static class ApiException extends Exception {
		final int code;

		ApiException(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * 用户: account, chat account and the user's own lists.
	 */
	static class User {
		String token;
		String userId;
		String password;
		String groupId;
		String phone;
		String unionid;
		String nickName;
		String icon;
		List<JSONObject> addresses = new ArrayList<JSONObject>();
		List<JSONObject> orders = new ArrayList<JSONObject>();
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		List<JSONObject> collections = new ArrayList<JSONObject>();
		List<JSONObject> feedback = new ArrayList<JSONObject>();
		Set<String> deletedMsgIds = new HashSet<String>();
	}

	final JSONObject seed;
	final ChatCloud chat;
	final String baseUrl;
	final Map<String, User> tokens = new HashMap<String, User>();
	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, String> codes = new HashMap<String, String>();
	final Map<String, List<String>> charges = new HashMap<String, List<String>>();
	final Map<String, JSONObject> shares = new HashMap<String, JSONObject>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Set<String> usedCodes = new HashSet<String>();
	final List<JSONObject> logs = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int serial = 1000;

	State(JSONObject seed, ChatCloud chat, String baseUrl) {
		this.seed = seed;
		this.chat = chat;
		this.baseUrl = baseUrl;
	}

	/**
	 * Answers one API path with the Data of the reply.
	 */
	synchronized Object call(String path, JSONObject body) throws ApiException {
		switch (path) {
			case "user/v2/deviceLogin":
				return account(newUser(), null);
			case "user/v2/description":
				return seed.getJSONObject("description");
			case "user/log/crashLog":
			case "user/v2/commonLog":
				body.put("path", path);
				logs.add(body);
				return "";
			case "user/v2/verifyCodeSend":
				return sendCode(body.getString("phone"));
			case "user/v2/login":
				return login(body);
			case "user/v2/userMiNiInfo":
				return miniInfo(body.getString("userId"));
		}
		if (!path.startsWith("user/v2/")) {
			throw new ApiException(404, "未知接口 " + path);
		}
		User user = tokens.get(body.getString("userToken"));
		if (user == null) {
			throw new ApiException(401, "登录已失效，请重新登录");
		}
		switch (path) {
			case "user/v2/wxLogin":
				return wxLogin(user, body.getString("wxUserInfo"));
			case "user/v2/logout":
				tokens.remove(user.token);
				return null;
			case "user/v2/clientInfo":
				JSONObject client = new JSONObject();
				client.put("groupId", user.groupId);
				client.put("version", seed.getString("clientVersion"));
				return client;
			case "user/v2/userInfo":
				return detail(user);
			case "user/v2/userInfoSet":
				if (isEmpty(body.getString("nickName"))) {
					throw new ApiException(400, "昵称不能为空");
				}
				user.nickName = body.getString("nickName");
				return detail(user);
			case "user/v2/addressList":
				return user.addresses;
			case "user/v2/addressAdd":
				return addAddress(user, body);
			case "user/v2/addressEdit":
				return editAddress(user, body);
			case "user/v2/addressDelete":
				JSONObject address = find(user.addresses, "id", body.getString("id"), "地址不存在");
				user.addresses.remove(address);
				return address;
			case "user/v2/unpayCount":
				return count("unpayCount", unpaid(user).size());
			case "user/v2/ticketCanUseCount":
				int usable = 0;
				for (JSONObject coupon : user.coupons) {
					usable += coupon.getIntValue("status") == 2 ? 1 : 0;
				}
				return count("ticketCanUseCount", usable);
			case "user/v2/orderList":
				return orderList(user, body);
			case "user/v2/unpayOrderList":
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject order : page(unpaid(user), body)) {
					rows.add(orderView(user, order));
				}
				JSONObject unpay = new JSONObject();
				unpay.put("orderList", rows);
				return unpay;
			case "user/v2/orderDetail":
				return orderView(user, order(user, body.getString("orderId")));
			case "user/v2/orderDelete":
				user.orders.remove(order(user, body.getString("orderId")));
				return "";
			case "user/v2/payTypes":
				return payTypes(user, order(user, body.getString("orderId")));
			case "user/v2/appPay":
				return appPay(user, body);
			case "user/v2/mergePay":
				return mergePay(user);
			case "user/v2/nonRegularOrderReq":
				return confirmOrder(user, order(user, body.getString("orderId")), body.getString("btnType"));
			case "user/v2/ticketList":
				return ticketList(user, body);
			case "user/v2/chooseTicketList":
				return chooseTickets(user, order(user, body.getString("orderId")), body);
			case "user/v2/ticketChange":
				return changeTicket(user, order(user, body.getString("orderId")), body.getString("ticketId"));
			case "user/v2/ticketAdd":
				return addTicket(user, body.getString("ticketCode"));
			case "user/v2/favoriteList":
				return page(user.collections, body);
			case "user/v2/favoriteAdd":
				JSONObject collection = collect(user, body.getJSONArray("msgIds"));
				user.collections.add(0, collection);
				return collection.getString("id");
			case "user/v2/favoriteDel":
				JSONObject removed = find(user.collections, "id", body.getString("collectionId"), "收藏不存在");
				user.collections.remove(removed);
				return removed.getJSONArray("msgIds");
			case "user/v2/favoriteForward":
				return share(user, body.getJSONArray("msgIds"));
			case "user/v2/chatMessageDel":
				for (Object id : ids(body.getJSONArray("msgIds"))) {
					user.deletedMsgIds.add(String.valueOf(id));
				}
				return "";
			case "user/v2/chatMessages":
				return history(user, body.getIntValue("startIndex"), body.getIntValue("pageSize"));
			case "user/v2/pokeInfoList":
				return poke(user, body.getDoubleValue("longitude"), body.getDoubleValue("latitude"));
			case "user/v2/activityList":
				return seed.getJSONArray("events");
			case "user/v2/shareInfo":
				return seed.getJSONObject("shareInfo");
			case "user/v2/feedbackList":
				return user.feedback;
			case "user/v2/feedback":
				if (isEmpty(body.getString("content"))) {
					throw new ApiException(400, "反馈内容不能为空");
				}
				JSONObject item = new JSONObject();
				item.put("Content", body.getString("content"));
				item.put("CreateTime", now());
				item.put("IsReply", false);
				user.feedback.add(item);
				return "";
		}
		throw new ApiException(404, "未知接口 " + path);
	}

	/**
	 * The Message of a successful reply: the seed's text for the path, else "成功".
	 */
	String message(String path) {
		String message = seed.getJSONObject("messages").getString(path);
		return message == null ? "成功" : message;
	}

	/**
	 * Returns the verify code last sent to the phone.
	 */
	synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/**
	 * 支付结果: marks the order (or every order of a charge) paid (30) or cancelled (100) and
	 * sends the order command into its user's group.
	 */
	synchronized void pay(String orderOrChargeId, int operateType) throws ApiException {
		List<String> orderIds = charges.containsKey(orderOrChargeId) ? charges.remove(orderOrChargeId) : List.of(orderOrChargeId);
		for (String orderId : orderIds) {
			User owner = null;
			JSONObject order = null;
			for (User user : users.values()) {
				for (JSONObject o : user.orders) {
					if (o.getString("orderId").equals(orderId)) {
						owner = user;
						order = o;
					}
				}
			}
			if (order == null) {
				throw new ApiException(404, "订单不存在");
			}
			settle(owner, order, operateType);
		}
	}

	/**
	 * 头像上传 (userIconSet): keeps the picture and answers the user detail with its URL.
	 */
	synchronized Object setIcon(String token, byte[] picture) throws ApiException {
		User user = tokens.get(token);
		if (user == null) {
			throw new ApiException(401, "登录已失效，请重新登录");
		}
		if (picture == null || picture.length == 0) {
			throw new ApiException(400, "没有收到图片");
		}
		String name = "icon_" + user.userId + "_" + next() + ".jpg";
		files.put(name, picture);
		user.icon = baseUrl + "files/" + name;
		return detail(user);
	}

	/**
	 * A new user with its chat account and group, and its own copies of the seed lists.
	 */
	private User newUser() {
		User user = new User();
		user.token = "t" + next() + Long.toHexString(random.nextLong());
		user.userId = "u" + next();
		user.password = Long.toHexString(random.nextLong());
		user.groupId = "g" + next();
		for (JSONObject order : copies("orders")) {
			order.put("orderId", next());
			user.orders.add(order);
		}
		for (JSONObject coupon : copies("coupons")) {
			coupon.put("ticketId", next());
			user.coupons.add(coupon);
		}
		for (JSONObject collection : copies("collections")) {
			collection.put("id", next());
			user.collections.add(collection);
		}
		user.feedback.addAll(copies("feedback"));
		tokens.put(user.token, user);
		users.put(user.userId, user);
		chat.createUser(user.userId, user.password);
		chat.createGroup(user.groupId, user.userId);
		return user;
	}

	private Object sendCode(String phone) throws ApiException {
		if (phone == null || !phone.matches("^1[3-8]\\d{9}$")) {
			throw new ApiException(400, "手机号格式不正确");
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return "";
	}

	/**
	 * 手机号登录: a phone seen before logs into its user with a new token; a new phone turns the
	 * current device user (refToken) into that phone's user, or makes a new one.
	 */
	private Object login(JSONObject body) throws ApiException {
		String phone = body.getString("phone");
		String code = body.getString("verifyCode");
		if (isEmpty(code) || !code.equals(codes.get(phone))) {
			throw new ApiException(400, "验证码错误");
		}
		codes.remove(phone);
		User user = null;
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				user = u;
			}
		}
		boolean isNew = user == null;
		if (isNew) {
			User current = tokens.get(body.getString("refToken"));
			user = current != null && current.phone == null ? current : newUser();
			user.phone = phone;
		} else {
			renewToken(user);
		}
		if (!isEmpty(body.getString("unionid"))) {
			user.unionid = body.getString("unionid");
		}
		JSONObject account = account(user, isNew);
		if (isNew) {
			account.put("nickList", seed.getJSONArray("nickNames"));
		}
		return account;
	}

	/**
	 * 微信登录: wxUserInfo is what WeChat handed back, a JSON object (unionid, nickname,
	 * headimgurl) or a plain code that then names the account.
	 */
	private Object wxLogin(User current, String wxUserInfo) throws ApiException {
		if (isEmpty(wxUserInfo)) {
			throw new ApiException(400, "微信授权失败");
		}
		JSONObject info = wxUserInfo.startsWith("{") ? JSON.parseObject(wxUserInfo) : new JSONObject();
		String unionid = info.containsKey("unionid") ? info.getString("unionid") : wxUserInfo;
		User user = null;
		for (User u : users.values()) {
			if (unionid.equals(u.unionid)) {
				user = u;
			}
		}
		boolean isNew = user == null;
		if (isNew) {
			user = current.phone == null && current.unionid == null ? current : newUser();
			user.unionid = unionid;
			user.nickName = info.getString("nickname");
			user.icon = info.getString("headimgurl");
		} else {
			renewToken(user);
		}
		JSONObject account = account(user, isNew);
		account.put("unionid", unionid);
		return account;
	}

	private void renewToken(User user) {
		tokens.remove(user.token);
		user.token = "t" + next() + Long.toHexString(random.nextLong());
		tokens.put(user.token, user);
	}

	private JSONObject account(User user, Boolean isNewUser) {
		JSONObject account = new JSONObject();
		account.put("token", user.token);
		account.put("groupId", user.groupId);
		account.put("userId", user.userId);
		account.put("userRefId", user.password);
		account.put("phone", user.phone);
		account.put("isNewUser", isNewUser);
		return account;
	}

	private JSONObject detail(User user) {
		JSONObject detail = new JSONObject();
		detail.put("icon", user.icon);
		detail.put("nickName", user.nickName);
		detail.put("phone", user.phone);
		int chatCount = 0;
		for (Map<String, Object> message : chat.messages(user.groupId)) {
			if (user.userId.equals(message.get("from"))) {
				chatCount++;
			}
		}
		detail.put("chatCount", chatCount);
		return detail;
	}

	private Object miniInfo(String userId) throws ApiException {
		JSONObject mini = new JSONObject();
		mini.put("userId", userId);
		if (ChatCloud.ASSISTANT.equals(userId)) {
			mini.put("nickName", seed.getJSONObject("assistant").getString("nickName"));
			mini.put("userIcon", seed.getJSONObject("assistant").getString("userIcon"));
			return mini;
		}
		User user = users.get(userId);
		if (user == null) {
			throw new ApiException(404, "用户不存在");
		}
		mini.put("nickName", user.nickName);
		mini.put("userIcon", user.icon);
		return mini;
	}

	private Object addAddress(User user, JSONObject body) throws ApiException {
		JSONObject address = new JSONObject();
		fillAddress(address, body);
		address.put("id", next());
		user.addresses.add(address);
		return address;
	}

	private Object editAddress(User user, JSONObject body) throws ApiException {
		return fillAddress(find(user.addresses, "id", body.getString("id"), "地址不存在"), body);
	}

	private Object fillAddress(JSONObject address, JSONObject body) throws ApiException {
		if (isEmpty(body.getString("address"))) {
			throw new ApiException(400, "地址不能为空");
		}
		address.put("address", body.getString("address"));
		address.put("remark", body.getString("remark"));
		address.put("city", body.getString("city"));
		return address;
	}

	private List<JSONObject> unpaid(User user) {
		List<JSONObject> unpaid = new ArrayList<JSONObject>();
		for (JSONObject order : user.orders) {
			if (order.getIntValue("orderStatus") == UNPAID) {
				unpaid.add(order);
			}
		}
		return unpaid;
	}

	private Object orderList(User user, JSONObject body) {
		String status = body.getString("orderStatus");
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject order : user.orders) {
			if (isEmpty(status) || status.equals(order.getString("orderStatus"))) {
				matching.add(order);
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : page(matching, body)) {
			rows.add(orderView(user, order));
		}
		return rows;
	}

	private JSONObject order(User user, String orderId) throws ApiException {
		return find(user.orders, "orderId", orderId, "订单不存在");
	}

	/**
	 * The order as the list and detail screens read it: amounts, status texts, coupon and
	 * buttons computed from its state.
	 */
	private JSONObject orderView(User user, JSONObject order) {
		JSONObject view = new JSONObject(new HashMap<String, Object>(order));
		int status = order.getIntValue("orderStatus");
		JSONObject coupon = coupon(user, order.getString("ticketId"));
		view.put("amountDesc", money(toPay(user, order)));
		view.put("priceDesc", money(order.getIntValue("amount")));
		view.put("orderStatusDesc", seed.getJSONObject("orderStatusDesc").getString(String.valueOf(status)));
		view.put("isUseTicket", coupon != null);
		if (coupon != null) {
			view.put("ticketColor", coupon.getString("ticketColor"));
			view.put("ticketDesc", coupon.getString("name"));
			view.put("couponDesc", "-" + money(coupon.getIntValue("discount")));
		}
		List<JSONObject> buttons = new ArrayList<JSONObject>();
		if (status == UNPAID) {
			buttons.add(button(toPay(user, order) > 0 ? "OrderPay" : "OrderConfirm"));
		}
		view.put("orderBtn", buttons);
		return view;
	}

	private JSONObject button(String type) {
		JSONObject button = new JSONObject();
		button.put("btnType", type);
		button.put("btnDesc", seed.getJSONObject("buttonDesc").getString(type));
		return button;
	}

	/** Amount still to pay, in fen: the price less the chosen coupon. */
	private int toPay(User user, JSONObject order) {
		JSONObject coupon = coupon(user, order.getString("ticketId"));
		return Math.max(0, order.getIntValue("amount") - (coupon == null ? 0 : coupon.getIntValue("discount")));
	}

	private JSONObject coupon(User user, String ticketId) {
		for (JSONObject coupon : user.coupons) {
			if (coupon.getString("ticketId").equals(ticketId)) {
				return coupon;
			}
		}
		return null;
	}

	private JSONObject unpaidOrder(User user, JSONObject order) throws ApiException {
		if (order.getIntValue("orderStatus") != UNPAID) {
			throw new ApiException(400, "订单状态已变更");
		}
		return order;
	}

	private Object payTypes(User user, JSONObject order) throws ApiException {
		unpaidOrder(user, order);
		JSONObject payTypes = new JSONObject();
		payTypes.put("title", order.getString("title"));
		payTypes.put("amountDesc", money(toPay(user, order)));
		payTypes.put("needPay", toPay(user, order) > 0);
		payTypes.put("payTypes", seed.getJSONArray("payTypes"));
		JSONObject share = new JSONObject();
		share.put("shareTitle", order.getString("title"));
		share.put("shareDesc", money(toPay(user, order)));
		share.put("shareLinkUrl", baseUrl + "h5/Order/Pay?id=" + order.getString("orderId"));
		payTypes.put("sharePayTemplate", share);
		payTypes.put("orderBtn", orderView(user, order).get("orderBtn"));
		return payTypes;
	}

	/**
	 * 订单支付: WxPay and AliPay get a Ping++ charge to open the payment screen with; a card
	 * payment (stripeToken) is recorded and stays unpaid until the payment is reported.
	 */
	private Object appPay(User user, JSONObject body) throws ApiException {
		JSONObject order = unpaidOrder(user, order(user, body.getString("orderId")));
		String payType = body.getString("payType");
		if (toPay(user, order) <= 0) {
			throw new ApiException(400, "该订单无需支付");
		}
		if ("CreditCardPay".equals(payType) && isEmpty(body.getString("stripeToken"))) {
			throw new ApiException(400, "信用卡信息无效");
		}
		List<String> orderIds = new ArrayList<String>();
		orderIds.add(order.getString("orderId"));
		return charge(payType, orderIds, toPay(user, order), !"CreditCardPay".equals(payType));
	}

	private Object mergePay(User user) throws ApiException {
		List<String> orderIds = new ArrayList<String>();
		int amount = 0;
		for (JSONObject order : unpaid(user)) {
			if (toPay(user, order) > 0) {
				orderIds.add(order.getString("orderId"));
				amount += toPay(user, order);
			}
		}
		if (orderIds.isEmpty()) {
			throw new ApiException(400, "没有待支付的订单");
		}
		return charge("WxPay", orderIds, amount, true);
	}

	/**
	 * A Ping++ charge object (JSON text) for the orders; notify_url is where the payment
	 * screen reports a payment ({"chargeId": id}).
	 */
	private JSONObject charge(String payType, List<String> orderIds, int amount, boolean isPay) {
		String chargeId = "ch_" + next();
		charges.put(chargeId, orderIds);
		// A real Ping++ charge also carries a credential object, which the client SDK needs to
		// open the WeChat or Alipay payment screen. This stub's charge has no credential, so the
		// SDK gets nothing to pay with. The order is marked paid only when a payment is reported
		// to notify_url.
		JSONObject charge = new JSONObject();
		charge.put("id", chargeId);
		charge.put("object", "charge");
		charge.put("channel", "AliPay".equals(payType) ? "alipay" : "WxPay".equals(payType) ? "wx" : "card");
		charge.put("order_no", String.join(",", orderIds));
		charge.put("amount", amount);
		charge.put("currency", "cny");
		charge.put("paid", false);
		charge.put("notify_url", baseUrl + "operator/pay");
		JSONObject pay = new JSONObject();
		pay.put("isPay", isPay);
		pay.put("payContent", charge.toJSONString());
		return pay;
	}

	private Object confirmOrder(User user, JSONObject order, String btnType) throws ApiException {
		JSONObject confirm = new JSONObject();
		if ("OrderConfirm".equals(btnType)) {
			unpaidOrder(user, order);
			if (toPay(user, order) > 0) {
				throw new ApiException(400, "该订单需要支付");
			}
			settle(user, order, PAID);
		}
		confirm.put("btnResult", seed.getJSONObject("orderStatusDesc").getString(order.getString("orderStatus")));
		return confirm;
	}

	/**
	 * Sets the order's status; a paid order uses up its coupon. The chat command tells the app.
	 */
	private void settle(User user, JSONObject order, int operateType) throws ApiException {
		unpaidOrder(user, order);
		order.put("orderStatus", operateType);
		JSONObject coupon = coupon(user, order.getString("ticketId"));
		if (coupon != null && operateType == PAID) {
			coupon.put("status", 3);
			coupon.put("isUsable", false);
			coupon.put("statusDesc", seed.getJSONObject("ticketStatusDesc").getString("3"));
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("operateOrderId", order.getString("orderId"));
		attributes.put("operateType", operateType);
		attributes.put("isShowOrderPoint", "1");
		chat.postMessage(user.groupId, ChatCloud.ASSISTANT, "cmd", "order_status", attributes);
	}

	private Object ticketList(User user, JSONObject body) {
		JSONArray statuses = body.getJSONArray("ticketStatus");
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject coupon : user.coupons) {
			if (statuses == null || statuses.contains(coupon.getInteger("status"))) {
				matching.add(coupon);
			}
		}
		return page(matching, body);
	}

	/**
	 * 可选优惠券: the usable coupons; isUsable says whether the order reaches the coupon's
	 * minimum amount.
	 */
	private Object chooseTickets(User user, JSONObject order, JSONObject body) throws ApiException {
		unpaidOrder(user, order);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject coupon : user.coupons) {
			if (coupon.getIntValue("status") == 2) {
				JSONObject row = new JSONObject(new HashMap<String, Object>(coupon));
				row.put("isUsable", order.getIntValue("amount") >= coupon.getIntValue("minAmount"));
				rows.add(row);
			}
		}
		return page(rows, body);
	}

	private Object changeTicket(User user, JSONObject order, String ticketId) throws ApiException {
		unpaidOrder(user, order);
		if (isEmpty(ticketId)) {
			order.remove("ticketId");
			return "";
		}
		JSONObject coupon = coupon(user, ticketId);
		if (coupon == null || coupon.getIntValue("status") != 2 || order.getIntValue("amount") < coupon.getIntValue("minAmount")) {
			throw new ApiException(400, "该优惠券不可用");
		}
		order.put("ticketId", ticketId);
		return "";
	}

	/**
	 * 兑换优惠券: each seed code gives its coupon once.
	 */
	private Object addTicket(User user, String code) throws ApiException {
		JSONObject coupon = code == null ? null : seed.getJSONObject("ticketCodes").getJSONObject(code.trim());
		if (coupon == null) {
			throw new ApiException(400, "兑换码不存在");
		}
		if (!usedCodes.add(code.trim())) {
			throw new ApiException(400, "兑换码已被使用");
		}
		coupon = JSON.parseObject(coupon.toJSONString());
		coupon.put("ticketId", next());
		user.coupons.add(0, coupon);
		return "";
	}

	/**
	 * The user's messages with these ids, in conversation order.
	 */
	private List<Map<String, Object>> messages(User user, JSONArray msgIds) throws ApiException {
		List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> message : chat.messages(user.groupId)) {
			if (msgIds.contains(message.get("msgId")) && !user.deletedMsgIds.contains(message.get("msgId"))) {
				picked.add(message);
			}
		}
		if (picked.isEmpty()) {
			throw new ApiException(400, "请选择消息");
		}
		return picked;
	}

	private JSONArray ids(JSONArray msgIds) throws ApiException {
		if (msgIds == null || msgIds.isEmpty()) {
			throw new ApiException(400, "请选择消息");
		}
		return msgIds;
	}

	/**
	 * 收藏: the chosen messages merged into one entry.
	 */
	private JSONObject collect(User user, JSONArray msgIds) throws ApiException {
		List<JSONObject> merged = new ArrayList<JSONObject>();
		Set<String> icons = new java.util.LinkedHashSet<String>();
		for (Map<String, Object> message : messages(user, ids(msgIds))) {
			String from = String.valueOf(message.get("from"));
			boolean assistant = ChatCloud.ASSISTANT.equals(from);
			JSONObject item = new JSONObject();
			item.put("msgType", "img".equals(message.get("type")) ? 3 : 1);
			item.put("fromNickName", assistant ? seed.getJSONObject("assistant").getString("nickName") : isEmpty(user.nickName) ? seed.getString("guestName") : user.nickName);
			item.put("msgContent", message.get("text"));
			merged.add(item);
			String icon = assistant ? seed.getJSONObject("assistant").getString("userIcon") : user.icon;
			if (!isEmpty(icon)) {
				icons.add(icon);
			}
		}
		JSONObject collection = new JSONObject();
		collection.put("id", next());
		collection.put("shareTitle", merged.get(0).getString("fromNickName"));
		collection.put("shareDesc", merged.get(0).getString("msgContent"));
		collection.put("createTime", now());
		collection.put("mergeMsg", merged);
		collection.put("iconList", new ArrayList<String>(icons));
		collection.put("msgIds", msgIds);
		return collection;
	}

	/**
	 * 转发: the chosen messages as a page with a link to share.
	 */
	private Object share(User user, JSONArray msgIds) throws ApiException {
		JSONObject collection = collect(user, msgIds);
		shares.put(collection.getString("id"), collection);
		JSONObject share = new JSONObject();
		share.put("shareTitle", collection.getString("shareTitle"));
		share.put("shareDesc", collection.getString("shareDesc"));
		share.put("shareLinkUrl", baseUrl + "h5/Share?id=" + collection.getString("id"));
		return share;
	}

	/**
	 * 聊天记录: pageSize messages ending startIndex messages before the newest, oldest first;
	 * deleted messages and commands are left out.
	 */
	private Object history(User user, int startIndex, int pageSize) {
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> message : chat.messages(user.groupId)) {
			if (!"cmd".equals(message.get("type")) && !user.deletedMsgIds.contains(message.get("msgId"))) {
				kept.add(message);
			}
		}
		int end = Math.max(0, kept.size() - Math.max(0, startIndex));
		return kept.subList(Math.max(0, end - (pageSize > 0 ? pageSize : 20)), end);
	}

	/**
	 * 戳一下: posts the quick-question card of the seed list nearest to the position (without
	 * a position, the first list) into the user's group; answers its message id.
	 */
	private Object poke(User user, double longitude, double latitude) {
		JSONArray lists = seed.getJSONArray("pokeLists");
		JSONObject nearest = lists.getJSONObject(0);
		double best = longitude == 0 && latitude == 0 ? -1 : Double.MAX_VALUE;
		for (Object o : lists) {
			JSONObject list = (JSONObject) o;
			double dx = list.getDoubleValue("longitude") - longitude;
			double dy = list.getDoubleValue("latitude") - latitude;
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = list;
			}
		}
		JSONObject card = nearest.getJSONObject("card");
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("template", card.toJSONString());
		return chat.postMessage(user.groupId, ChatCloud.ASSISTANT, "txt", card.getJSONObject("Content").getString("title"), attributes);
	}

	/** The rows of the page "pageNum" (from 1) of "pageSize" (default 20). */
	private <T> List<T> page(List<T> all, JSONObject body) {
		int size = body.getIntValue("pageSize") > 0 ? body.getIntValue("pageSize") : 20;
		int from = Math.max(0, body.getIntValue("pageNum") - 1) * size;
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	private JSONObject find(List<JSONObject> list, String key, String value, String notFound) throws ApiException {
		for (JSONObject item : list) {
			if (item.getString(key).equals(value)) {
				return item;
			}
		}
		throw new ApiException(404, notFound);
	}

	private List<JSONObject> copies(String key) {
		List<JSONObject> copies = new ArrayList<JSONObject>();
		JSONArray list = seed.getJSONArray(key);
		if (list != null) {
			for (Object o : JSON.parseArray(list.toJSONString())) {
				copies.add((JSONObject) o);
			}
		}
		return copies;
	}

	private static JSONObject count(String key, int value) {
		JSONObject count = new JSONObject();
		count.put(key, value);
		return count;
	}

	static String money(int fen) {
		return String.format("¥%d.%02d", fen / 100, fen % 100);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String next() {
		return String.valueOf(++serial);
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
