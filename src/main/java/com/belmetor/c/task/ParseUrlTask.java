/*
 * Turns the link in a text chat message into a GetUrlBean in the background and reports the result
 * to a listener on the UI thread. Beans are cached in shared preferences as fastjson strings keyed
 * by the URL itself, so a link is only parsed again when no readable cache entry exists. A null
 * result, from an empty message, a failed parse or an unhandled type, is reported as failure with
 * code 101 and an empty message.
 */
package com.belmetor.c.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belmetor.c.bean.GetUrlBean;
import com.belmetor.c.common.UrlType;
import com.belmetor.c.model.ParseUrlModelImpl;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.utility.UrlParseUtil;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class ParseUrlTask extends AsyncTask<Integer, Integer, GetUrlBean> {

	private Context mContext;

	private EMMessage message;
	private UrlType type;
	private int flag;
	private ParseUrlModelImpl.ParseUrlListener mListener;

	private static final String TAG = "ParseUrlTask";

	public ParseUrlTask(Context context, EMMessage message, UrlType type, ParseUrlModelImpl.ParseUrlListener listener) {
		super();
		this.mContext = context;
		this.type = type;
		this.message = message;
		this.mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected GetUrlBean doInBackground(Integer... params) {

		GetUrlBean urlBean = null;

		// The caller's flag is the first execute argument and is only handed back to the listener,
		// unchanged.
		flag = params[0];

		// The message body must be an EMTextMessageBody, and its whole text is used as the URL.
		String url = ((EMTextMessageBody) message.getBody()).getMessage();

		if (!StringUtility.isNullOrEmpty(url)) {
			urlBean = getBeanFromCache(url);
			if (null == urlBean) {
				urlBean = parseUrl2Bean(url, type);
				if (null != urlBean) {

					saveBean2Cache(url, urlBean);
				}
			}
		}
		return urlBean;
	}

	@Override
	protected void onPostExecute(GetUrlBean result) {
		super.onPostExecute(result);

		if (null != result) {
			mListener.onSuccess(message, result, flag);
		} else {
			mListener.onFailure(message, 101, "", flag);
		}
	}
	
	/**
	 * 缓存数据
	 * @param url
	 * @param urlBean
	 */
	private void saveBean2Cache(String url, GetUrlBean urlBean) {
		// Null beans are never cached, so failed parses are retried each time.
		if(null != urlBean) {
			PreferenceUtil.setPrefString(mContext, url,  JSON.toJSONString(urlBean));
		}
	}
	
	/**
	 * 获取缓存数据
	 * @param url
	 */
	private GetUrlBean getBeanFromCache(String url) {
		GetUrlBean urlBean = null;

		if (!StringUtility.isNullOrEmpty(url)) {
			String beanStr = PreferenceUtil.getPrefString(mContext, url, "");
			if (!StringUtility.isNullOrEmpty(beanStr)) {

				try {
					// An unparsable cached string is printed and treated as a cache miss, so the
					// URL is parsed again.
					urlBean = JSON.parseObject(beanStr, new TypeReference<GetUrlBean>(){});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return urlBean;
	}
	
	/**
	 * url转bean
	 * @param url
	 * @param type
	 */
	private GetUrlBean parseUrl2Bean(String url, UrlType type) {

		GetUrlBean bean = null;

		// Each link type has its own parser, and any other type, including OTHER, leaves the bean
		// null.
		switch (type) {
		case TAOBAO_3C:
			bean = UrlParseUtil.parseTaobao3CUrl2Bean(url);
			break;
		case TAOBAO_ITEM:
			bean = UrlParseUtil.parseTaobaoItemUrl2Bean(url);
			break;
		case TMALL:
			bean = UrlParseUtil.parseTmallUrl2Bean(url);
			break;
		case JD:
			bean = UrlParseUtil.parseJDUrl2Bean(url);
			break;
		case DIANPING:
			bean = UrlParseUtil.parseDianpingUrl2Bean(url);
			break;
		case DIANPING_SHOP:
			bean = UrlParseUtil.parseDianpingShopUrl2Bean(url);
			break;
		case CTRIP_HOTEL:
			bean = UrlParseUtil.parseCtripHotelUrl2Bean(url);
			break;
		case CTRIP:
			bean = UrlParseUtil.parseCtripUrl2Bean(url);
			break;
		case MEITUAN_DEAL:
			bean = UrlParseUtil.parseMeituanDeal2Bean(url);
			break;
		default:
			break;
		}

		return bean;
	}
	
}
