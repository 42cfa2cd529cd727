/*
 * List adapter that draws each chat message as either the current user's bubble or the friend's
 * bubble in one shared row layout, hiding the other. It holds its own copy of the messages,
 * replaced wholesale by setL. Avatars come from the app's memory cache; on a miss a default image
 * is shown and loadPic tries the on-disk head folder, then a download, putting any result in the
 * memory cache. A successful load calls notifyDataSetChanged, so the next getView finds the bitmap
 * in memory. Tapping a friend's avatar opens that user's detail screen.
 */
package com.tj.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ikit.util.RoundedAvatarDrawable;
import com.tj.R;
import com.tj.activity.MainActivity;
import com.tj.activity.history.DetailnfoActivity;
import com.tj.framework.IApplication;
import com.tj.framework.IRunnable;
import com.tj.obj.ChatMessage;
import com.tj.util.HttpUtil;
import com.tj.util.ImageUtil;
import com.tj.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageListAdapter extends BaseAdapter {
	/**
	 * The adapter's own list; callers' lists are copied in, never held.
	 */
	List<ChatMessage> l = new ArrayList<ChatMessage>();

	Context context;

	LayoutInflater lfInflater;

	public ChatMessageListAdapter(List<ChatMessage> ls, Context mcontext, IApplication mApp) {
		if (ls != null) {
			// Copies the items, so later changes to ls are not seen until setL.
			l.addAll(ls);
		}
		this.context = mcontext;
		app = mApp;
		lfInflater = LayoutInflater.from(context);

	}

	public void setL(List<ChatMessage> ls) {
		if (ls != null) {
			// l is never null here; clear then addAll replaces the contents, and a null ls keeps
			// the old rows but still notifies.
			if (l != null) {
				l.clear();
			}
			l.addAll(ls);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return l.size();
	}

	@Override
	public Object getItem(int position) {
		return l.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across setL.
		return position;
	}
	
	/**
	 * Replaces each space with "&nbsp;" and each newline with "<br/>": "a b\nc" becomes
	 * "a&nbsp;b<br/>c".
	 */
	public static String replaceSpaceToCode(String s){
		return s.replace(" ", "&nbsp;").replace("\n", "<br/>");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ChatMessage chatMessage = l.get(position);
		// Rows are recycled; the holder saves repeated view lookups on rebinds.
		if (convertView == null) {
			convertView = lfInflater.inflate(R.layout.chat_msg_listview_item, null);
			holder = new ViewHolder();
			
			holder.rl_msg_friend = (RelativeLayout) convertView.findViewById(R.id.rl_msg_friend);
			holder.rl_msg_mine = (RelativeLayout) convertView.findViewById(R.id.rl_msg_mine);
			holder.raiv_faceico_friend = (ImageView) convertView.findViewById(R.id.raiv_faceico_friend);
			holder.raiv_faceico_mine = (ImageView) convertView.findViewById(R.id.raiv_faceico_mine);
			holder.tv_msg_content_friend = (TextView) convertView.findViewById(R.id.tv_msg_content_friend);
			holder.tv_msg_content_mine= (TextView) convertView.findViewById(R.id.tv_msg_content_mine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//判断是自己的消息还是朋友的消息
		if (chatMessage.getUid().equals(app.getUserInfoObj().getUser().getUid())) {
			// Both visibilities are set in each branch, since a recycled row may have shown the
			// other side.
			holder.rl_msg_friend.setVisibility(View.GONE);
			holder.rl_msg_mine.setVisibility(View.VISIBLE);
			holder.tv_msg_content_mine.setText(l.get(position).getMsgs());
			// The check is on the message's headpic, while the bitmap looked up is the current
			// user's own picture.
			if (chatMessage.getHeadpic() != null) {
				Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(app.getUserInfoObj().getUser().getHeadpic());
				if (bitmap != null) {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(bitmap);
					holder.raiv_faceico_mine.setImageDrawable(temp);
				} else {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(BitmapFactory.decodeResource(
							app.getApplicationContext().getResources(), R.drawable.toux));
					holder.raiv_faceico_mine.setImageDrawable(temp);
					loadPic(app.getUserInfoObj().getUser().getHeadpic(), holder.raiv_faceico_mine);

				}
			}
		}else {
			//朋友的消息
			holder.rl_msg_friend.setVisibility(View.VISIBLE);
			holder.rl_msg_mine.setVisibility(View.GONE);
			holder.tv_msg_content_friend.setText(l.get(position).getMsgs());
			
			if (chatMessage.getHeadpic() != null) {
				Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(chatMessage.getHeadpic());
				if (bitmap != null) {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(bitmap);
					holder.raiv_faceico_friend.setImageDrawable(temp);
				} else {
					RoundedAvatarDrawable temp = new RoundedAvatarDrawable(BitmapFactory.decodeResource(
							app.getApplicationContext().getResources(), R.drawable.toux));
					holder.raiv_faceico_friend.setImageDrawable(temp);
					loadPic(chatMessage.getHeadpic(), holder.raiv_faceico_friend);

				}
			}
			// Set on every bind so a recycled row opens the user of its current message, taken
			// from friendIndex.
			holder.raiv_faceico_friend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				
					Intent intent = new Intent(context, DetailnfoActivity.class);
					intent.putExtra("uid", chatMessage.getFriendIndex());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			
			
		}
		return convertView;

	}

	void loadPic(final String url, final ImageView imag) {
		ThreadPoolUtils.execute(new IRunnable<Bitmap>() {

			@Override
			public void OnFinished(Bitmap result) {
				// Only a non-null result refreshes the list; on failure the placeholder stays
				// until a later bind tries again.
				if (result != null) {
					notifyDataSetChanged();
				}

			}

			@Override
			public Bitmap dobackground() {
				// The cache is checked again because another load may have filled it since getView
				// looked.
				Bitmap bitmap = app.getBitmapCache().getFromMemoryCache(url);

				if (bitmap == null) {

					try {
						// The disk copy is named by the MD5 of the url under saveDirPath/head and
						// read as a 200 by 200 thumbnail.
						bitmap = ImageUtil.getImageThumbnail(MainActivity.saveDirPath + "/head/"
								+ HttpUtil.getMD5(url), 200, 200);

					} catch (Exception e) {
					}
					if (bitmap != null) {
						app.getBitmapCache().addToMemoryCache(url, bitmap);
					} else {
						try {
							bitmap = new HttpUtil().downloadImage(url);

							if (bitmap != null) {
								app.getBitmapCache().addToMemoryCache(url, bitmap);

								// Saved under the same MD5 name, so the next disk lookup for this
								// url finds it.
								ImageUtil.saveBitmap(bitmap, HttpUtil.getMD5(url), MainActivity.saveDirPath + "/head/");
								return bitmap;
							}
						} catch (Exception e) {
						}
						// Reached when the download fails, returns null or throws; the caller then
						// gets null.
						bitmap = null;
					}
				}
				return bitmap;
			}
		});
	}

	IApplication app;

	/**
	 * Holds the views of both bubble sides for one row.
	 */
	class ViewHolder {
		RelativeLayout rl_msg_friend, rl_msg_mine;
		ImageView raiv_faceico_mine,raiv_faceico_friend;
		TextView tv_msg_content_friend, tv_msg_content_mine;
	}

}
