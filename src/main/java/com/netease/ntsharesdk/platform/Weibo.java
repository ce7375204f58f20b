/*
 * Shares text and images to Weibo by one of two paths, chosen on each call. When ShareMgr reports
 * the Weibo platform, share builds a multi-message with genMessage, sends it through the share API
 * and records it under a transaction id; handleIntent and handleResponse later match the reply to
 * that id. Otherwise, if setHttpShare enabled it, http_share posts directly with a stored OAuth
 * token, first running an authorization-code flow when that token is missing or invalid. Every
 * outcome goes to shareEndListener as a numeric result. share and http_share rely on api,
 * mWeiboAuth and mShareListener, which initSdk creates.
 */
package com.netease.ntsharesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.netease.ntsharesdk.Platform;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.ntsharesdk.ShareMgr;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo extends Platform {
	private IWeiboShareAPI api;
	private WeiboAuth mWeiboAuth; 
	/**
	 * Off by default, so without setHttpShare(true) a share with the Weibo platform absent fails
	 * with result 3 instead of using HTTP.
	 */
	private Boolean  mHttpShareFlag = false;
	private SsoHandler mSsoHandler;
	private RequestListener 	mShareListener;
	private HttpSinaWeiboAPI  	mSinaWeiboApi;
	private Oauth2AccessToken 	mAccessToken;

	public Context getCtx(){
		return myCtx;
	}
	
	// share request waiting for the http authorization to finish
	private ShareArgs mArgs = null; 

    /**
     * Endpoint that exchanges an authorization code for an access token; the constants below are
     * the form field names of that POST.
     */
    private final String ACCESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
    private final String CLIENT_ID 		= "client_id";
    private final String CLIENT_SECRET 	= "client_secret";
    private final String CLIENT_GRANT 	= "grant_type";
    private final String REDIRECT_URL 	= "redirect_uri";
    private final String CLIENT_CODE 	= "code";

	public Weibo(Context context) {
		super(context);
	}

	@Override
	protected void initSdk() {
        // Registration happens only when ShareMgr reports the platform, whereas updateApi
        // registers unconditionally.
        api = WeiboShareSDK.createWeiboAPI(myCtx, this.getConfig("app_id")); 
        if(ShareMgr.getInst().hasPlatform("Weibo")){
        	api.registerApp();
        }
    
        // The same app_url is sent again as redirect_uri when the code is exchanged for a token.
        mWeiboAuth = new WeiboAuth(myCtx, this.getConfig("app_id"), this.getConfig("app_url"), "");
    
        mShareListener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				// Only a non-empty response body is reported, as success (result 0).
				if(response.length() > 0){
					ShareArgs sharearg = new ShareArgs(); 
					dLog( "http share complte OK" );
					shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 0, sharearg);
				}
			}
			
			@Override
			public void onWeiboException(WeiboException e) {
				dLog( "http share error :"+ e.getMessage() );
				// HTTP posting errors report result 2, while the authorization failures below
				// report 1.
				shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 2, new ShareArgs(e.getMessage()));
			}
    	};
	}
	
	@Override
	protected Object genMessage(ShareArgs args) {
		  // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = new TextObject();
        // Image source precedence is img_path, then img_url, then img_data; for img_url the image
        // object is dropped and only text is sent, because checkArgs already rejects img_url on
        // this path.
        if( args.hasImage() ) {
		    weiboMessage.imageObject = new ImageObject();
		    if( args.getValue("img_path") != null ) {
		    	weiboMessage.imageObject.imagePath = args.getValue("img_path").toString();  
		    } else if( args.getValue("img_url") != null ) {
		    	weiboMessage.imageObject = null;
		    } else {
		    	weiboMessage.imageObject.setImageObject((Bitmap)args.getValue("img_data"));
		    }
        }
        
        // text and title must both be present, since toString is called on them directly.
        weiboMessage.textObject.text = args.getValue("text").toString();
        weiboMessage.textObject.title = args.getValue("title").toString();
        
        return weiboMessage;
	}
	
	/**
	 * Posts over HTTP when the stored token is valid. Otherwise it parks the args in the mArgs
	 * field and starts authorization, and the token callback calls this method again with them.
	 * The parameter shadows the field, so the pending request is always reached through
	 * this.mArgs.
	 */
	private void http_share( ShareArgs mArgs ) {
		mAccessToken = AccessTokenKeeper.readAccessToken(myCtx);
		if( mAccessToken != null && mAccessToken.isSessionValid() ) {
			mSinaWeiboApi = new HttpSinaWeiboAPI( mAccessToken );
			if( mArgs.hasImage() ) {
				// HTTP sharing prefers img_url (updateImgWithURL) over img_path (upload).
				if ( mArgs.getValue("img_url") != null ){
					mSinaWeiboApi.updateImgWithURL(mArgs.getValue("text").toString(), mArgs.getValue("img_url").toString(), mShareListener);
				} else if ( mArgs.getValue("img_path") != null ){
					mSinaWeiboApi.upload(mArgs.getValue("text").toString(), mArgs.getValue("img_path").toString(), mShareListener);
				}
			} else {
				mSinaWeiboApi.update(mArgs.getValue("text").toString(), mShareListener);
			}
		} else {
			// Only one authorization may be pending: a second HTTP share arriving before the first
			// finishes is rejected with result 1 and does not replace the parked args.
			if( this.mArgs != null ) {
				dLog( "http authorize is blocking" );
				shareEndListener.onShareEnd(getPlatformName(), 1, new ShareArgs("http authorize is blocking"));
				return;
			}
			
			this.mArgs = mArgs;
			// Every failure path below clears mArgs, so a later share can start a new
			// authorization.
			mWeiboAuth.authorize(new WeiboAuthListener(){
				@Override
				public void onCancel() {
					Weibo.this.mArgs = null;
					shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 1, new ShareArgs());
					dLog( "http authorize cancel");
				}

				@Override
				public void onComplete(Bundle value) {
					// The returned code is exchanged for a token, with app_key sent as the client
					// secret.
					String codeStr = value.getString("code");
					if( codeStr != null && codeStr.length() > 0 ) {
						WeiboParameters parames = new WeiboParameters();
						parames.add(CLIENT_ID, Weibo.this.getConfig("app_id"));
						parames.add(CLIENT_SECRET, Weibo.this.getConfig("app_key"));
						parames.add(CLIENT_GRANT, "authorization_code");
						parames.add(REDIRECT_URL, Weibo.this.getConfig("app_url"));
						parames.add(CLIENT_CODE, codeStr);
						AsyncWeiboRunner.requestAsync(ACCESS_TOKEN_URL, parames, "POST", new RequestListener() {  
				            @Override  
				            public void onComplete(String value) {  
				            	if( value.length() > 0  ) {
				            		try {
										JSONObject obj = new JSONObject(value);
										// optString gives empty strings instead of throwing when
										// fields are missing, so whether the token is usable is
										// decided by isSessionValid.
										mAccessToken = new Oauth2AccessToken(obj.optString("access_token"), obj.optString("expires_in"));
										if( mAccessToken.isSessionValid() ) {
											dLog( "authorize success" );
											// Saved before the retry because http_share reloads
											// the token through AccessTokenKeeper instead of
											// reading mAccessToken.
											AccessTokenKeeper.writeAccessToken( myCtx, mAccessToken);
											if( Weibo.this.mArgs != null ) {
												http_share(Weibo.this.mArgs);
												Weibo.this.mArgs = null;
											}
										} else {
											Weibo.this.mArgs = null;
											shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 1, new ShareArgs("access_token is invalid"));
											dLog( "access_token is invalid" );
										}
									} catch (JSONException e) {
										dLog( "Weibo get Accesstoken failed, Json error:" + e.getMessage());
										Weibo.this.mArgs = null;
										shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 1, new ShareArgs("Weibo get Accesstoken failed, Json error:" + e.getMessage()));
									}
				            	} else {
				            		dLog( "Weibo get Accesstoken error, json is null" );
				            		Weibo.this.mArgs = null;
									shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 1, new ShareArgs("Weibo get Accesstoken error, json is null"));
				            	}
				            }  
				  
				            @Override  
				            public void onWeiboException( WeiboException e ) {
				            	dLog( "Weibo get Accesstoken error :" + e.getMessage() );
				            	Weibo.this.mArgs = null;
				            	shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 1, new ShareArgs("authorize error:" + e.getMessage()));
				            }
				        });
					} else {
						dLog( "Weibo get code is null");
						Weibo.this.mArgs = null;
						shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 1, new ShareArgs("Weibo get code is null"));
					}
				}

				@Override
				public void onWeiboException(WeiboException e) {
					dLog( "Weibo get code exception "+e.getMessage() );
					Weibo.this.mArgs = null;
					shareEndListener.onShareEnd(Weibo.this.getPlatformName(), 1, new ShareArgs("Weibo get code exception "+e.getMessage()));
				}
			}, 0);
		}
	}
	
	@Override
	public void share(ShareArgs args) {
		// Invalid args report result 2 and carry the fail message that checkArgs set.
		if( checkArgs(args)  == false ){ // 如果参数不对
			shareEndListener.onShareEnd(getPlatformName(), 2, args);
			return;
		}
		if(ShareMgr.getInst().hasPlatform("Weibo") == false) {
			if( mHttpShareFlag ) {
				http_share(args);
			} else {
				String err = "app not installed";
				args.setFailMsg(err);
				dLog(err);
				shareEndListener.onShareEnd(getPlatformName(), 3, args);
			}			
		} else {	
			
			WeiboMultiMessage weiboMessage = (WeiboMultiMessage)genMessage(args);
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The millisecond timestamp serves as the transaction id that handleResponse later
			// uses to find these args.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			boolean ret = api.sendRequest(request);
			dLog("share result " + ret);
			// The args are recorded whatever sendRequest returned, since ret is only logged.
			pushShareTranscation(request.transaction, args);
		}
		
	}
	
	@Override
	public Boolean checkArgs(ShareArgs args) {
		String err = "";
		
		// The checks run in order and a later one overwrites err, so when both fail the img_url
		// message is reported. img_url is rejected only when the platform is present; http_share
		// can post it by URL.
		if( args.getValue("url") != null ) {
			err = "ShareArgs wrong! Not support url share type";
		}
		if( args.hasImage() && args.getValue("img_url") != null ) {
			if( ShareMgr.getInst().hasPlatform("Weibo") ) {
				err = "ShareArgs wrong! Weibo app share doesn`t support img_url";
			}
		}
		
		if(err.length() > 0 ) {
			dLog(err);
			args.setFailMsg(err);
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void handleResponse(Object response) {
		BaseResponse resp = (BaseResponse) response;
        // A response with no matching pending transaction is ignored and produces no callback.
        ShareArgs transcationMsg = popShareTransaction(resp.transaction);
        if( transcationMsg == null ){
        	return;
        }
		int enumRet =0;
		String err = null;
		// Weibo codes 0, 1 and 2 map directly to the result codes; any other code becomes failure
		// 2 with a generic message.
		switch (resp.errCode) {
		case 0:
			enumRet = 0; // success
			break;
		case 1:
			enumRet = 1; // cancel
			break;
		case 2:
			enumRet = 2; // fail
			err = resp.errMsg;
			break;
		default:
			enumRet = 2;
			err = "NtShareSdk\u672a\u77e5\u9519\u8bef";
			break;
		}
		String content = "weibo app result:" + enumRet + " err:" ;
		content += ( err != null ) ? err : "no";
		dLog( content );
		if( err != null ){
			transcationMsg.setFailMsg(err);
		}
		
		shareEndListener.onShareEnd(getPlatformName(), enumRet, transcationMsg);
	}

	@Override
	public void handleIntent(Intent intent) {
		dLog("handleIntent");
		// The share API parses the intent and passes the response back to handleResponse.
		api.handleWeiboResponse(intent, this::handleResponse);
    }   
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		dLog("Weibo handleActivityResult");
		super.handleActivityResult(requestCode, resultCode, data);
        
        if (mSsoHandler != null) {
        	dLog("mSsoHandler");
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getPlatformName() {
    	return "Weibo";
    }

    @Override
	public Object getAPIInst() {
		return api;
	}

	@Override
	public void updateApi(String appid) {
		// Replaces the API for a new app id and registers it even when the platform is absent,
		// unlike initSdk.
		api = WeiboShareSDK.createWeiboAPI(myCtx, appid);
		api.registerApp();
	}
	
	public void setHttpShare( Boolean flag ) {
		mHttpShareFlag = flag;
	}
}
