/*
 * Holder for one upload's state, identified by its content id. The listener sits behind a
 * WeakReference so this object doesn't keep it reachable, and callers must check get() for null.
 */
package unnamed;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;

import java.lang.ref.WeakReference;

public final class UploadInfo {

	public String cid;
	private int percent;
	public int retries;
	String url;
	DataVO data;
	UploadedVO upload;
	private boolean cancelled;
	WeakReference<FileDownloadListener> listener;
	
	public UploadInfo(String cid, int percent, String url, FileDownloadListener listener, DataVO data, UploadedVO upload) {
		
		this.cid = cid;
		this.percent = percent;
		this.url = url;
		this.listener = new WeakReference<FileDownloadListener>(listener);
		this.data = data;
		this.cancelled = false;
		this.upload = upload;
		
	}
	
	@Override
	public final boolean equals(Object o) {
		
		if(o instanceof UploadInfo) {
			UploadInfo info = (UploadInfo)o;
			// Only cid is compared, so the receiver's cid must be non-null.
			return cid.equals(info.cid);
		}
		return false;
	}
}
