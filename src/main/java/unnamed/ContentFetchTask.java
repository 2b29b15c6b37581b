/*
 * Fetches content for the current user and channel off the main thread, stores the first returned
 * module's share and notification data in AppState, and fires a badge event through
 * ActionButtonWebview. doInBackground passes its Boolean arguments to fetchContent, which sets the
 * silent flag, sends the request through AppUtils.processContentResponse, parses the reply and
 * keeps its raw text in the response field. onPostExecute parses that text again on the main
 * thread and, unless silent, fires the event and a local broadcast. A set AppState isLoop flag
 * makes one run skip the request and only clear the flag.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentFetchTask extends AsyncTask {

/**
 * Raw reply from this task's request; it stays empty when the isLoop path skips the fetch, and
 * that empty value makes onPostExecute do nothing.
 */
String response = "";
/**
 * Set from the first execute argument inside fetchContent and read only in onPostExecute; it stays
 * false on the isLoop path.
 */
private boolean silent;
private Context context;
private ProxyConnector helper;

@Override
protected final Object doInBackground(Object[] arguments) {
	// execute must be given Boolean values, since the array is cast to Boolean[]; the first one is
	// read as the silent flag.
	return fetchContent((Boolean[]) arguments);
}

@Override
public final void onPostExecute(Object result) {
	
	// Shadows the field; this is what fetchContent returned, null if request setup threw.
	String response = (String)result;
	if(!silent)
	{
	// An empty reply and the literal "offline" in any case are both treated as no content.
	if(response != null  && !response.equalsIgnoreCase("")
			&& !response.equalsIgnoreCase("offline"))
	{
		try {
			JSONObject jsonObj = new JSONObject(response);
			if(jsonObj.has("module")){
				JSONArray moduleList = jsonObj.getJSONArray("module");
				if(moduleList.length() != 0){
					// The badge value is the module count as a string, e.g. three modules give
					// "3"; an empty list sends neither the event nor the broadcast.
					ActionButtonWebview.fireDocumentEvent("dronahq.app.getbadge", moduleList.length()+"");
					AppUtils.sendLocalBroadcast("action_get_content_finished", context, null);
				}
			}
		}
		catch(Exception e)
		{
			AppUtils.logMessage("e", "Error in get content", e.toString());
		}
	}
	}
	
}

@Override
protected final void onProgressUpdate(Object[] values) {
	super.onProgressUpdate((String[])values);

}

@Override
public final void onPreExecute() {
	
	
}

public ContentFetchTask(Context context)
{
	this.context = context;
	helper = new ProxyConnector(context);
}

private String fetchContent(Boolean... params)
{
	try
	{
		// When isLoop is set, this run only clears it and skips the request, so the next run
		// fetches again.
		if(AppState.getInstance().isLoop)
		{
			AppState.getInstance().isLoop = false;
		}
		else{

		silent = params[0].booleanValue();
		String did = AppState.getInstance().getDeviceId(context);
		String coid = DBManager.getInstance().getChannelId(did,context);
		String uid = DBManager.getInstance().getUserId(did);
		// A missing user id is sent as an empty string rather than left out of the JSON.
		if(uid == null){
			uid = "";
		}
		JSONObject object = new JSONObject();
		object.put("uid", uid);
		
		object.put("channel_id", coid);
		object.put("app_name", context.getResources().getString(org.apache.cordova.R.string.app_name));
		object.put("app_version", context.getResources().getString(R.string.version_name));
		
		

		

		String params1 = object.toString();
		AppUtils.logMessage("e", "GetContentTask", "Called");
		// The reply is kept in the field so both the return value and onPostExecute see the same
		// text.
		response = AppUtils.processContentResponse(params1, context);
	
			JSONObject jsonObj;
			
			
				
			
			String res = response;
			// Stored in AppState below whenever the module list is non-empty, even if none of its
			// fields were set.
			DataVO shareData = new DataVO();
			if(res!= null)
			{
				try {
				if(!res.equalsIgnoreCase("offline")){
					jsonObj =  new JSONObject(res);
					
					if(jsonObj.has("module")){
						JSONArray moduleList = jsonObj.getJSONArray("module");
						if(moduleList.length() != 0){
							JSONObject moduleJson = moduleList.getJSONObject(0);
							if(moduleJson.has("content_json"))
							{
								JSONObject contentJson = moduleJson.optJSONObject("content_json");
								if(contentJson.has("cid")){
								// An empty cid, or "NA" or "null" in any case, counts as no
								// content id, and then no share fields are set.
								if(!contentJson.optString("cid").equals("") && 
										!contentJson.optString("cid").equalsIgnoreCase("NA") 
										&& !contentJson.optString("cid").equalsIgnoreCase("null")){
									shareData.setCid(contentJson.optString("cid"));
									shareData.setType(contentJson.optString("type"));
									shareData.setTitle(contentJson.optString("title"));
									if(contentJson.has("source_url"))shareData.setContentUrl(contentJson.optString("source_url"));
									// Only "0" and "1" change the flag; any other value leaves the
									// DataVO default.
									if(contentJson.has("is_direct_link")){
										if(contentJson.optString("is_direct_link").equals("0")){
											shareData.setIs_direct_link(false);
										}else if(contentJson.optString("is_direct_link").equals("1")){
											shareData.setIs_direct_link(true);
										}
									}
								}
								// The notification block runs whether or not the cid was accepted
								// above.
								if(contentJson.has("sub_type")){
									shareData.setTextSubtype(contentJson.optString("sub_type"));
									// A sub-type of "null" or empty skips it; these checks are
									// case-sensitive.
									if(!shareData.getTextSubtype().equals("null") && !shareData.getTextSubtype().equals("")){
										JSONObject notiJson = contentJson.optJSONObject("noti_data");
										// noti_id must be a decimal integer string; otherwise
										// parseInt throws, the catch below swallows it, and
										// shareData is not stored in AppState for this reply.
										Integer  notiid= Integer.parseInt(notiJson.optString("noti_id"));
										shareData.setNotiId(notiJson.optString("noti_id"));
										shareData.setAppId(notiJson.optString("app_id"));
										shareData.setNotiTimeStamp(notiJson.optString("noti_time_stamp"));
										shareData.setNotiAppData(notiJson.optString("app_data"));
										shareData.setAppNotiTitle(notiJson.optString("app_title"));
										DBManager.getInstance().insertAppNotification(notiid, notiJson.optString("app_id"), notiJson.optString("app_data"), notiJson.optString("noti_time_stamp"));
										JSONObject imageJson = notiJson.optJSONObject("app_icon");
										// The icon follows the density name in userAvatarUrl,
										// ignoring case: "HDPI" picks the hdpi url, and any other
										// name, such as "xxhdpi", falls back to xhdpi.
										if(AppState.getInstance().userAvatarUrl.equalsIgnoreCase("ldpi")){
											shareData.setAppIcon(imageJson.optString("ldpi"));
										}else if(AppState.getInstance().userAvatarUrl.equalsIgnoreCase("mdpi")){
											shareData.setAppIcon(imageJson.optString("mdpi"));
										}else if(AppState.getInstance().userAvatarUrl.equalsIgnoreCase("hdpi")){
											shareData.setAppIcon(imageJson.optString("hdpi"));
										}else{
											shareData.setAppIcon(imageJson.optString("xhdpi"));
										}
									}
								}
								}
							}
							AppState.getInstance().shareData = shareData;
						}
					}
					
				}
				}
				catch(Exception e)
				{
					
				}
			}
		
	}
		// Parsing failures above don't change the text returned here.
		return response;
		
	}
	catch(Exception e)
	{
		System.out.println(e.toString());
	}
	
// Reached when building or sending the request threw; onPostExecute treats the null as no content.
return null;
}

}
