/*
 * Scrapes a product, shop, deal or travel page from a URL with jsoup and fills a GetUrlBean with
 * logo keys, image URL, title, description and, for most sources, price or rank. Every method
 * follows the same chain: build the bean, fetch and parse the page, read the image, then the
 * title, then the meta description, then the optional fields. An empty image, title or description
 * makes the method return null, while an empty price is still stored. Each call blocks on network
 * I/O and keeps no shared state.
 */
package com.belmetor.c.utility;

import com.belmetor.c.bean.GetUrlBean;
import com.umeng.socialize.utils.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static parser methods, one per page layout. A caller picks the one that matches the
 * URL's source.
 */
public class UrlParseUtil {

	/**
	 * Log tag shared by every method's info and error messages.
	 */
	private static final String TAG = "UrlParseUtil";

	// url-->第三方商品item的bean
	public static GetUrlBean parseTaobao3CUrl2Bean(String url) {
		// tabaobao 3C
		GetUrlBean taobaoBean = null;
		// Any exception from the fetch or parse is caught here. The method then returns the bean
		// as filled so far, with its logo keys set, rather than null.
		try {
			// The bean and its logo keys exist before the network call, so an exception thrown by
			// connect() still leaves a non-null bean to return.
			taobaoBean = new GetUrlBean();
			taobaoBean.setLogoName("logo_name_taobao");
			taobaoBean.setLogoRes("icon_logo_taobao");
			// Fetches with jsoup's default connection settings. No user agent, cookie or timeout
			// is set here, unlike the other methods.
			Document document = Jsoup.connect(url).get();

			// element --》image
			Elements elements = document.select("#J_ImagesSlide");
			// Re-parsing the matched elements' HTML as a new document limits the following selects
			// to what sits inside #J_ImagesSlide.
			Document slideDocument = Jsoup.parse(elements.toString());
			Elements classElements = slideDocument.select(".tab-pannel");
			Document panelDocument = Jsoup
					.parse(classElements.toString());

			Elements elementImg = panelDocument.getElementsByTag("img");
			// Elements.attr returns the attribute from the first matched element that has it, or
			// an empty string when none does.
			String imageurl = elementImg.attr("src");

			if (StringUtility.isNullOrEmpty(imageurl)) {
				Log.e(TAG, "----------解析taobao链接时 imageurl 为空");
				taobaoBean = null;
			} else {
				// Runs unconditionally and removes every "//" in the string, so "//img/a.jpg"
				// becomes "img/a.jpg".
				imageurl = imageurl.replace("//", "");
				Log.i(TAG, "iamgeurl=" + imageurl);
				taobaoBean.setImageUrl(imageurl);

				// title
				String title = document.title();
				if (StringUtility.isNullOrEmpty(title)) {
					Log.e(TAG, "----------解析taobao链接时 title 为空");
					// Setting the bean to null skips the remaining steps and makes the method
					// return null.
					taobaoBean = null;
				} else {
					taobaoBean.setTitle(title);
					Log.i(TAG, "elementsTitle=" + title);

					// desc
					Elements elementsDesc = document.select("[name=description]");
					if (elementsDesc != null) {
						String desc = elementsDesc.attr("content");
						if (StringUtility.isNullOrEmpty(desc)) {
							Log.e(TAG, "----------解析taobao链接时 desc 为空");
							// An empty description aborts with null even though image and title
							// are already set.
							return null;
						} else {
							taobaoBean.setDescription(desc);
							Log.i(TAG, "elementsDesc=" + desc);
						}
					}

					// price
					Elements elementsPrice = document.select(".d-price");
					if (elementsPrice != null) {
						// Elements.text() joins the text of all .d-price matches with spaces.
						String price = elementsPrice.text();
						if (StringUtility.isNullOrEmpty(price)) {
							Log.e(TAG, "----------解析taobao链接时 price 为空");
						}
						// An empty price is only logged. The bean is still returned with an empty
						// price.
						taobaoBean.setPrice(price);
						Log.i(TAG, "elementsPrice=" + price);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null when the image or title is empty, otherwise the filled bean.
		return taobaoBean;
	}

	// url-->第三方商品item的bean
	public static GetUrlBean parseTaobaoItemUrl2Bean(String url) {
		// tabaobao
		GetUrlBean taobaoBean = null;
		try {
			taobaoBean = new GetUrlBean();
			taobaoBean.setLogoName("logo_name_taobao");
			taobaoBean.setLogoRes("icon_logo_taobao");
			// Sends a "query" parameter, a fixed user agent and cookie, and a 10000 ms timeout. A
			// slower response throws and lands in the catch.
			Document document = Jsoup.connect(url)
					.data("query", "Java")
					.userAgent("Mozilla")
					.cookie("auth", "token")
					.timeout(10000).get();

			// element --》image
			Elements elements = document.select("#J_ImgBooth");
			if (elements != null) {
				// Reads src from the first #J_ImgBooth element that has one. An empty result also
				// covers a page with no such element.
				String imageurl = elements.attr("src");
				if (StringUtility.isNullOrEmpty(imageurl)) {
					Log.e(TAG, "----------解析taobao链接时 imageurl 为空");
					taobaoBean = null;
				} else {
					// The replace runs only when the URL starts with "//", but then removes every
					// occurrence of "//".
					if (imageurl.startsWith("//")) {
						imageurl = imageurl.replace("//", "");
					}
					Log.i(TAG, "iamgeurl=" + imageurl);
					taobaoBean.setImageUrl(imageurl);

					// title
					String title = document.title();
					if (StringUtility.isNullOrEmpty(title)) {
						Log.e(TAG, "----------解析taobao链接时 title 为空");
						taobaoBean = null;
					} else {
						taobaoBean.setTitle(title);
						Log.i(TAG, "elementsTitle=" + title);

						// description
						Elements elementsDesc = document
								.select("[name=description]");
						if (elementsDesc != null) {
							String desc = elementsDesc.attr("content");
							if (StringUtility.isNullOrEmpty(desc)) {
								Log.e(TAG, "----------解析taobao链接时 desc 为空");
								return null;
							} else {
								taobaoBean.setDescription(desc);
								Log.i(TAG, "elementsDesc=" + desc);
							}
						}

						// price
						Elements elementsPrice = document.select(".tb-rmb");
						Elements elementsPriceNum = document.select(".tb-rmb-num");
						// Joins the two price parts directly, e.g. "X" and "12.50" give "X12.50".
						// If both are empty, the price is "".
						String price = elementsPrice.text() + elementsPriceNum.text();
						if (StringUtility.isNullOrEmpty(price)) {
							Log.e(TAG, "----------解析ctrip链接时 price 为空");
						}
						taobaoBean.setPrice(price);
						Log.i(TAG, "elementsPrice=" + price);

					}
				}

			} else {
				// Leads to a null return, the same as an empty image URL.
				taobaoBean = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taobaoBean;
	}

	// url-->jd商品item的bean
	public static GetUrlBean parseJDUrl2Bean(String url) {
		// JD
		GetUrlBean jdBean = null;
		try {
			jdBean = new GetUrlBean();
			jdBean.setLogoName("logo_name_jd");
			jdBean.setLogoRes("icon_logo_jd");
			Document document = Jsoup.connect(url).data("query", "Java")
					.userAgent("Mozilla").cookie("auth", "token")
					.timeout(10000).get();

			// element --》image
			Elements elements = document.select("#spec-n1");
			// Limits the img lookup to elements inside #spec-n1 by re-parsing their HTML.
			Elements elementImg = Jsoup.parse(elements.toString())
					.getElementsByTag("img");
			String imageurl = elementImg.attr("src");

			if (StringUtility.isNullOrEmpty(imageurl)) {
				Log.e(TAG, "----------解析jd链接时 imageurl 为空");
				jdBean = null;
			} else {
				if (imageurl.startsWith("//")) {
					imageurl = imageurl.replace("//", "");
				}
				Log.i(TAG, "iamgeurl=" + imageurl);
				jdBean.setImageUrl(imageurl);

				// title
				String title = document.title();
				if (StringUtility.isNullOrEmpty(title)) {
					Log.e(TAG, "----------解析jd链接时 title 为空");
					jdBean = null;
				} else {
					jdBean.setTitle(title);
					Log.i(TAG, "elementsTitle=" + title);

					// description
					Elements elementsDesc = document.select("[name=description]");
					if (elementsDesc != null) {
						String desc = elementsDesc.attr("content");
						if (StringUtility.isNullOrEmpty(desc)) {
							Log.e(TAG, "----------解析jd链接时 desc 为空");
							return null;
						} else {
							jdBean.setDescription(desc);
							Log.i(TAG, "elementsDesc=" + desc);
						}
					}

					// price
					Elements elementsPrice = document.select("#jd-price");
					if (elementsPrice != null) {
						String price = elementsPrice.text();
						if (StringUtility.isNullOrEmpty(price)) {
							Log.e(TAG, "----------解析jd链接时 price 为空");
						}
						jdBean.setPrice(price);
						Log.i(TAG, "elementsPrice=" + price);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jdBean;
	}

	// 解析url-->tmall商品item的bean
	public static GetUrlBean parseTmallUrl2Bean(String url) {
		// Tmall
		GetUrlBean tmallBean = null;
		try {
			tmallBean = new GetUrlBean();
			tmallBean.setLogoName("logo_name_tmall");
			tmallBean.setLogoRes("icon_logo_tmall");
			Document document = Jsoup.connect(url).data("query", "Java")
					.userAgent("Mozilla").cookie("auth", "token")
					.timeout(10000).get();

			// element --》image
			Elements elements = document.select("#J_ImgBooth");
			// Unlike the other methods, this one returns null directly on each failed check
			// instead of nulling the bean and falling through.
			if (elements == null) {
				return null;
			} else {
				String imageurl = elements.attr("src");

				// An empty src, including when #J_ImgBooth matched nothing, ends the method with
				// null.
				if (StringUtility.isNullOrEmpty(imageurl)) {
					Log.e(TAG, "----------解析tmall链接时 imageurl 为空");
					return null;
				} else {
					if (imageurl.startsWith("//")) {
						imageurl = imageurl.replace("//", "");
					}
					Log.i(TAG, "iamgeurl=" + imageurl);
					tmallBean.setImageUrl(imageurl);

					// title

					String title = document.title();
					// Returns null directly when the page title is empty.
					if (StringUtility.isNullOrEmpty(title)) {
						Log.e(TAG, "----------解析tmall链接时 title 为空");
						return null;
					} else {
						tmallBean.setTitle(title);
						Log.i(TAG, "elementsTitle=" + title);

						// description
						Elements elementsDesc = document
								.select("[name=description]");
						// This is the last field read. This method never sets a price.
						if (elementsDesc != null) {
							String desc = elementsDesc.attr("content");
							if (StringUtility.isNullOrEmpty(desc)) {
								Log.e(TAG, "----------解析tmall链接时 desc 为空");
								return null;
							} else {
								tmallBean.setDescription(desc);
								Log.i(TAG, "elementsDesc=" + desc);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached with a bean holding logo keys, image, title and description, or after a caught
		// exception with whatever was set before it.
		return tmallBean;
	}

	// url-->dianping单一商品item的bean
	public static GetUrlBean parseDianpingUrl2Bean(String url) {
		// dianping
		GetUrlBean dianpingBean = null;
		try {
			dianpingBean = new GetUrlBean();
			dianpingBean.setLogoName("logo_name_dianping");
			dianpingBean.setLogoRes("icon_logo_dianping");
			// Uses a 5000 ms timeout, half that of most other methods.
			Document document = Jsoup.connect(url).data("query", "Java")
					.userAgent("Mozilla").cookie("auth", "token")
					.timeout(5000).get();

			// element --》image
			Elements elements = document.select(".img-wrap");
			Document imageDocument = Jsoup.parse(elements.toString());
			Elements elementImg = imageDocument.getElementsByTag("img");
			// The image URL comes from the img's "lazy-src-load" attribute, not "src", so a page
			// that only has src yields null.
			String imageurl = elementImg.attr("lazy-src-load");
			if (StringUtility.isNullOrEmpty(imageurl)) {
				Log.e(TAG, "----------解析dianping链接时 imageurl 为空");
				dianpingBean = null;
			} else {
				if (imageurl.startsWith("//")) {
					imageurl = imageurl.replace("//", "");
				}
				Log.i(TAG, "iamgeurl=" + imageurl);
				dianpingBean.setImageUrl(imageurl);

				// title
				String title = document.title();
				if (StringUtility.isNullOrEmpty(title)) {
					Log.e(TAG, "----------解析dianping链接时 title 为空");
					dianpingBean = null;
				} else {
					dianpingBean.setTitle(title);
					Log.i(TAG, "elementsTitle=" + title);

					// description
					Elements elementsDesc = document
							.select("[name=Description]");
					if (elementsDesc != null) {
						String desc = elementsDesc.attr("content");
						if (StringUtility.isNullOrEmpty(desc)) {
							Log.e(TAG, "----------解析dianping链接时 desc 为空");
							return null;
						} else {
							dianpingBean.setDescription(desc);
							Log.i(TAG, "elementsDesc=" + desc);
						}
					}

					// price
					Elements elementsPrice = document.select(".price-wrap");
					// Re-parses .price-wrap so that .price-display is searched only inside it.
					Document documentPrice = Jsoup.parse(elementsPrice
							.toString());
					Elements elementsPriceDisplay = documentPrice
							.select(".price-display");
					String price = elementsPriceDisplay.text();
					// Unlike most other methods, the price is stored only when non-empty.
					// Otherwise the bean's price stays unset.
					if (!StringUtility.isNullOrEmpty(price)) {
						dianpingBean.setPrice(price);
						Log.e(TAG, "----------解析dianping链接时 price 为空");
					}
					Log.i(TAG, "elementsPrice=" + price);

					// rank
					Elements elementsRank = document.select(".star-rate");
					// Rank is optional: it is set only when .star-rate has text, and an empty rank
					// still lets the bean return.
					if (elementsRank != null) {
						String rank = elementsRank.text();
						if (!StringUtility.isNullOrEmpty(rank)) {
							// Prefixes the rank text with the string Res returns for
							// "dianping_rank_text", e.g. prefix "P" and rank "4.5" give "P4.5".
							dianpingBean
									.setRank(Res.getString("dianping_rank_text")
											+ rank);
						}
						Log.i(TAG, "elementsRank=" + rank);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dianpingBean;
	}

	// url-->dianping商店item的bean
	public static GetUrlBean parseDianpingShopUrl2Bean(String url) {
		// dianping
		GetUrlBean dianpingBean = null;
		try {
			dianpingBean = new GetUrlBean();
			dianpingBean.setLogoName("logo_name_dianping");
			dianpingBean.setLogoRes("icon_logo_dianping");
			Document document = Jsoup.connect(url).data("query", "Java")
					.userAgent("Mozilla").cookie("auth", "token")
					.timeout(5000).get();

			// element --》image
			String imageurl = document.select("[itemprop=photo]").attr("src");
			if (StringUtility.isNullOrEmpty(imageurl)) {
				Log.e(TAG, "----------解析dianping链接时 imageurl 为空");
				dianpingBean = null;
			} else {
				if (imageurl.startsWith("//")) {
					imageurl = imageurl.replace("//", "");
				}
				Log.i(TAG, "iamgeurl=" + imageurl);
				dianpingBean.setImageUrl(imageurl);

				// title
				String title = document.title();
				if (StringUtility.isNullOrEmpty(title)) {
					Log.e(TAG, "----------解析dianping链接时 title 为空");
					dianpingBean = null;
				} else {
					dianpingBean.setTitle(title);
					Log.i(TAG, "elementsTitle=" + title);

					// description
					Elements elementsDesc = document
							.select("[name=Description]");
					if (elementsDesc != null) {
						String desc = elementsDesc.attr("content");
						if (StringUtility.isNullOrEmpty(desc)) {
							Log.e(TAG, "----------解析dianping链接时 desc 为空");
							return null;
						} else {
							dianpingBean.setDescription(desc);
							Log.i(TAG, "elementsDesc=" + desc);
						}
					}

					// price
					StringBuffer buffer = new StringBuffer();
					// Selects .item elements nested under any .brief-info element.
					Elements items = document.select(".brief-info").select(
							".item");
					// Each item's text is followed by a space, so items "A" and "B" give "A B ".
					// Any matched item therefore makes the string non-empty.
					for (Element element : items) {
						buffer.append(element.text() + " ");
					}
					String price = buffer.toString();
					// With no matched items the buffer stays "" and the price is left unset.
					if (!StringUtility.isNullOrEmpty(price)) {
						dianpingBean.setPrice(price);
						Log.e(TAG, "----------解析dianping链接时 price 为空");
					}
					Log.i(TAG, "elementsPrice=" + price);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dianpingBean;
	}

	// url-->meituan商品item的bean
	public static GetUrlBean parseMeituanDeal2Bean(String url) {
		GetUrlBean meituanBean = null;
		try {
			meituanBean = new GetUrlBean();
			meituanBean.setLogoName("logo_name_meituan");
			meituanBean.setLogoRes("icon_logo_meituan");
			Document document = Jsoup.connect(url).data("query", "Java")
					.userAgent("Mozilla").cookie("auth", "token")
					.timeout(10000).get();

			// 获取imageurl
			Elements elementsImage = document.select(".focus-view");
			// The image step runs before the title, and an empty data-src returns null before any
			// other field is read.
			if (elementsImage != null) {
				// Reads the image from the "data-src" attribute of .focus-view.
				String imageUrl = elementsImage.attr("data-src");
				if (StringUtility.isNullOrEmpty(imageUrl)) {
					Log.e(TAG, "----------解析jd链接时 imageurl 为空");
					return null;
				} else {
					Log.i(TAG, "imageUrl=" + imageUrl);
					if (imageUrl.startsWith("//")) {
						imageUrl = imageUrl.replace("//", "");
					}
					meituanBean.setImageUrl(imageUrl);
				}
			}

			// title
			String title = document.title();
			if (StringUtility.isNullOrEmpty(title)) {
				Log.e(TAG, "----------解析jd链接时 title 为空");
				return null;
			} else {
				meituanBean.setTitle(title);
				Log.i(TAG, "elementsTitle=" + title);

				// description
				Elements elementsDesc = document.select("[name=description]");
				if (elementsDesc != null) {
					String desc = elementsDesc.attr("content");
					if (StringUtility.isNullOrEmpty(desc)) {
						Log.e(TAG, "----------解析jd链接时 desc 为空");
						// An empty description returns null, discarding the image and title
						// already set.
						return null;
					} else {
						meituanBean.setDescription(desc);
						Log.i(TAG, "elementsDesc=" + desc);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the bean with image, title and description. No price is read here.
		return meituanBean;
	}

	// url-->ctrip的bean
	public static GetUrlBean parseCtripUrl2Bean(String url) {
		GetUrlBean ctripBean = null;
		try {
			ctripBean = new GetUrlBean();
			ctripBean.setLogoName("logo_name_ctrip");
			// Uses the same logo keys as the hotel parser.
			ctripBean.setLogoRes("icon_log_ctrip");
			Document document = Jsoup.connect(url).data("query", "Java")
					.userAgent("Mozilla").cookie("auth", "token")
					.timeout(10000).get();

			// element --》image
			Elements elements = document.select(".attraction_photo_big");
			Elements elementImg = Jsoup.parse(elements.toString())
					.getElementsByTag("img");
			// Prefers the "_src" attribute and falls back to "src". Only when both are empty does
			// the method return null.
			String imageurl = elementImg.attr("_src");
			if (StringUtility.isNullOrEmpty(imageurl)) {
				imageurl = elementImg.attr("src");
				if (StringUtility.isNullOrEmpty(imageurl)) {
					Log.e(TAG, "----------解析ctrip链接时 imageurl 为空");
					return null;
				}
			}

			// Here imageurl is guaranteed non-empty, because both empty cases returned above.
			if (imageurl.startsWith("//")) {
				imageurl = imageurl.replace("//", "");
			}
			Log.i(TAG, "iamgeurl=" + imageurl);
			ctripBean.setImageUrl(imageurl);

			// title
			String title = document.title();
			if (StringUtility.isNullOrEmpty(title)) {
				Log.e(TAG, "----------解析ctrip链接时 title 为空");
				ctripBean = null;
			} else {
				ctripBean.setTitle(title);
				Log.i(TAG, "elementsTitle=" + title);

				// description
				Elements elementsDesc = document.select("[name=description]");
				if (elementsDesc != null) {
					String desc = elementsDesc.attr("content");
					if (StringUtility.isNullOrEmpty(desc)) {
						Log.e(TAG, "----------解析ctrip链接时 desc 为空");
						return null;
					} else {
						ctripBean.setDescription(desc);
						Log.i(TAG, "elementsDesc=" + desc);
					}
				}

				// price
				Elements elementsPrice = document.select(".total_price");
				// Wraps all .total_price elements in one document, whose text() joins their text.
				// With no matches, the price becomes "".
				Document documentPrice = Jsoup.parse(elementsPrice.toString());
				if (documentPrice != null) {
					String price = documentPrice.text();
					if (StringUtility.isNullOrEmpty(price)) {
						Log.e(TAG, "----------解析ctrip链接时 price 为空");
					}
					// Stores the price even when empty, after logging it.
					ctripBean.setPrice(price);
					Log.i(TAG, "elementsPrice=" + price);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ctripBean;
	}

	// url-->ctrip酒店的bean
	public static GetUrlBean parseCtripHotelUrl2Bean(String url) {
		GetUrlBean ctripBean = null;
		try {
			ctripBean = new GetUrlBean();
			ctripBean.setLogoName("logo_name_ctrip");
			ctripBean.setLogoRes("icon_log_ctrip");
			Document document = Jsoup.connect(url).data("query", "Java")
					.userAgent("Mozilla").cookie("auth", "token")
					.timeout(10000).get();

			// 获取image url
			Elements elements = document.select(".forward");
			String imageurl = Jsoup.parse(elements.toString())
					.getElementsByTag("img").attr("src");
			if (StringUtility.isNullOrEmpty(imageurl)) {
				Log.e(TAG, "----------解析ctrip链接时 imageurl 为空");
				// Makes the method return null without reading the title or description.
				ctripBean = null;
			} else {
				if (imageurl.startsWith("//")) {
					imageurl = imageurl.replace("//", "");
				}
				Log.i(TAG, "iamgeurl=" + imageurl);
				ctripBean.setImageUrl(imageurl);

				// title
				String title = document.title();
				if (StringUtility.isNullOrEmpty(title)) {
					Log.e(TAG, "----------解析ctrip链接时 title 为空");
					// An empty title also ends in null through the same fall-through.
					ctripBean = null;
				} else {
					ctripBean.setTitle(title);
					Log.i(TAG, "elementsTitle=" + title);

					// description
					Elements elementsDesc = document
							.select("[name=description]");
					if (elementsDesc != null) {
						String desc = elementsDesc.attr("content");
						if (StringUtility.isNullOrEmpty(desc)) {
							Log.e(TAG, "----------解析ctrip链接时 desc 为空");
							// As in the other parsers, an empty description returns null directly.
							return null;
						} else {
							ctripBean.setDescription(desc);
							Log.i(TAG, "elementsDesc=" + desc);
						}
					}

					// price
					Elements elementsPrice = document.select(".total_price");
					// Same price extraction as parseCtripUrl2Bean: the combined text of every
					// .total_price element.
					Document documentPrice = Jsoup.parse(elementsPrice
							.toString());
					if (documentPrice != null) {
						String price = documentPrice.text();
						if (StringUtility.isNullOrEmpty(price)) {
							Log.e(TAG, "----------解析ctrip链接时 price 为空");
						}
						ctripBean.setPrice(price);
						Log.i(TAG, "elementsPrice=" + price);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null on an empty image, title or description, otherwise the bean with a possibly
		// empty price.
		return ctripBean;
	}

}
