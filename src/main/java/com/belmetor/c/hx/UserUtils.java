/*
 * Looks up chat users' nicknames and avatars, keeping contacts in a lazily loaded map backed by
 * UserDao and bitmaps in ImageCache. Unknown users are fetched from the API on a five-thread pool,
 * saved, and reported through UserCallback via the static handler. setUser uses this to fill an
 * ImageView, and for users already known it downloads a missing avatar itself.
 */
package com.belmetor.c.hx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUserMiNi;
import com.belmetor.c.db.UserDao;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.ImageCache;
import com.belmetor.c.utility.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserUtils {
	/**
	 * Loaded from UserDao on the first getContactList call; AddUser writes into it directly, so
	 * getContactList must have run first.
	 */
	private static Map<String, HX_User> contactList;
	private static final Handler handler = new Handler();
	private static ExecutorService executorService=Executors.newFixedThreadPool(5);
	
	public static interface UserCallback
	{
		public void avaterLoaded(String UserName, Bitmap avater);
		public void nickLoaded(String UserName, String nick);
	}
	
	public static Map<String, HX_User> getContactList()
	{
		if (contactList == null)
		{
			UserDao dao = new UserDao();
			contactList = dao.getContactList();
		}
		return contactList;
	}
	
	public static HX_User AddUser(GetUserMiNi user)
	{
		HX_User contact = new HX_User(user.userId);
		contact.setAvatar(user.userIcon);
		contact.setNick(user.nickName);
		UserDao dao = new UserDao();
		dao.saveContact(contact);
		contactList.put(user.userId, contact);
		return contact;
	}

	/**
	 * Returns the cached contact at once, or null while a background fetch runs. Only that fetch
	 * calls the callback: first nickLoaded, then avaterLoaded, or both with nulls when the
	 * response is null or its code is not 200.
	 */
	public static HX_User load(final Activity activity, final String userName, final UserCallback callback)
	{
		HX_User user = getContactList().get(userName);
		if(user == null)
		{
			executorService.submit(new Runnable() {
				
				@Override
				public void run() {
					try
					{
					ResponseMessage<GetUserMiNi> response = AAPI.Main_UserMiNiInfo(userName, CommonUtils.getChannelVersion_new(activity));
					if(response != null && response.Code == 200)
					{
						final HX_User contact = AddUser(response.Data);
						handler.post(new Runnable()
						{
							@Override
							public void run() {
								callback.nickLoaded(contact.getUsername(), contact.getNick());
							}
						});
						// The avatar comes from ImageCache when present, otherwise from the
						// contact's URL; a failed download still calls avaterLoaded, with a null
						// bitmap, and caches nothing.
						Bitmap bmp = ImageCache.getInstance().get(userName);
						if(bmp == null)
						{
							final Bitmap bm = getBitmapFromUrl(contact.getAvatar());
							if (bm != null)
							{
							    ImageCache.getInstance().put(userName, bm);
							}
							handler.post(new Runnable()
							{
								@Override
								public void run() {
									callback.avaterLoaded(contact.getUsername(), bm);
								}
							});
						}
						else
						{
							handler.post(new Runnable()
							{
								@Override
								public void run() {
									callback.avaterLoaded(contact.getUsername(), bmp);
								}
							});
						}
					
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run() 
							{
								callback.nickLoaded(null, null);
								callback.avaterLoaded(null, null);
							}
						});	
					}
					}catch(Exception ex)
					{
						// Any exception becomes a RuntimeException that ends the task; submit
						// keeps it in the returned Future, so callbacks not yet posted do not run.
						throw new RuntimeException(ex);
					}
				}


			});
		}
		
		return user;
	}
	
	/**
	 * 设置用户头像
	 */
	public static void setUser(final String username, final ImageView imv, final Activity activity){
		if (StringUtility.isNullOrEmpty(username))
			return;

		// Both callbacks set the avatar only while the view's tag still names this user, so a
		// view reused for another user keeps that user's avatar.
		HX_User user = load(activity, username, new UserCallback()
		{
			@Override
			public void nickLoaded(String UserName, String nick) {
				//no nick
			}
			
			@Override
			public void avaterLoaded(String UserName, Bitmap avater) 
			{
				if(username.equals(imv.getTag()))
					imv.setImageBitmap(avater);
			}
		});
		
		// For a known user no callback runs, so the avatar is set here. It comes straight from the
		// cache, or from a background download that sets nothing when the bitmap is null and sets
		// it only while the view's tag is still this username.
		if (user != null)
		{
			Bitmap bmp = ImageCache.getInstance().get(username);
			if(bmp == null)
			{
				executorService.submit(new Runnable() {
					
					@Override
					public void run() {
						try
						{
							final Bitmap bm = getBitmapFromUrl(user.getAvatar());
							if (bm != null)
							{
							    ImageCache.getInstance().put(username, bm);
							    handler.post(new Runnable()
								{	
									@Override
									public void run() {
										if(username.equals(imv.getTag()))
										{
											imv.setImageBitmap(bm);
										}
									}
								});
							}
						}catch(Exception ex){
						}
					}
				});
			}
			else
			{
				imv.setImageBitmap(bmp);
			}
		}
			
	}
	
	/**
	 * Opens the URL, decodes its stream and returns the bitmap; it returns null when an
	 * IOException occurs or the data cannot be decoded. The call blocks, so the callers here run
	 * it on the pool.
	 */
	public static Bitmap getBitmapFromUrl(String urlpath)  
    {  
        Bitmap bitmap = null;  
        try {  
            URL url = new URL(urlpath);  
            URLConnection conn = url.openConnection();  
            conn.connect();  
            InputStream in;  
            in = conn.getInputStream();  
            bitmap = BitmapFactory.decodeStream(in);   
        } catch (IOException e) {  
            e.printStackTrace();  
        }   
        return bitmap;  
    }  
	
}
