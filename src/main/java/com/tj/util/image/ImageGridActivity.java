/*
 * Scans DCIM and Pictures on a background thread and groups picture files into one bucket per
 * folder. The folder list shows those buckets, and opening one points the grid at that bucket's
 * pictures. Taps add or remove paths in one selection that is kept across folders and capped by
 * limit. Thumbnails are decoded on a pool of three threads into a memory cache, and each grid cell
 * is tagged so that late results do not land in the wrong cell.
 */
package com.tj.util.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.R;
import com.tj.framework.IActivity;
import com.tj.framework.IRunnable;
import com.tj.util.ImageUtil;
import com.tj.util.JsonUtil;
import com.tj.util.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册选图: the picture files under DCIM and Pictures, one bucket per folder. The user opens a
 * folder and taps pictures to choose them, up to 9 minus Bimp.max, or one with the extra
 * "single". 完成 returns RESULT_OK with "filepath", a JSON array of the chosen paths.
 */
public class ImageGridActivity extends IActivity {
	private ListView bucket_list;
	private GridView image_grid;
	private TextView txt_title;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * The pictures of the open folder.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Chosen paths in the order they were tapped; it is not cleared when the user switches
	 * folders.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * For example, Bimp.max 3 gives 9 - 3 = 6. When Bimp.max is 9 or more, limit is 0 or below, so
	 * a tap on an unchosen picture only shows the toast.
	 */
	private int limit;
	private ImageAdapter imageAdapter;
	/**
	 * Decodes at most three thumbnails at once; onDestroy shuts it down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(3);
	/**
	 * Thumbnails are kept here, not in the app's cache, which recycles what it evicts and would
	 * take room from the calling screen's pictures.
	 */
	private LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		// Sizes are counted in KB, the same unit as the cache's limit of an eighth of the heap.
		// For example, a 256 MB heap gives 32768 KB, and a 180x180 ARGB_8888 thumbnail counts 720
		// * 180 / 1024 = 126 KB.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	@Override
	protected void initControls() {
		setContentView(R.layout.image_grid);
		limit = getIntent().getBooleanExtra("single", false) ? 1 : 9 - Bimp.max;
		txt_title = (TextView) findViewById(R.id.txt_title);
		bucket_list = (ListView) findViewById(R.id.bucket_list);
		image_grid = (GridView) findViewById(R.id.image_grid);
		imageAdapter = new ImageAdapter();
		image_grid.setAdapter(imageAdapter);
		bucket_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid now reads the bucket's own list object, so the adapter only needs to be
				// told the data changed.
				images = buckets.get(position).imageList;
				txt_title.setText(buckets.get(position).bucketName);
				imageAdapter.notifyDataSetChanged();
				bucket_list.setVisibility(View.GONE);
				image_grid.setVisibility(View.VISIBLE);
			}
		});
		image_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = images.get(position).imagePath;
				// Removing a chosen picture is always allowed, even when the selection is at the
				// limit.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < limit) {
					selected.add(path);
				} else {
					toast("最多选择" + limit + "张图片");
				}
				imageAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The list of strings becomes a JSON array; an empty selection gives "[]".
				data.putExtra("filepath", JsonUtil.toJson(selected));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		loadBuckets();
		super.initControls();
	}

	@Override
	protected void onDestroy() {
		// Drops the thumbnail loads still queued and interrupts those running.
		threadPool.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back from a folder goes to the folder list; the choices are kept.
		if (image_grid.getVisibility() == View.VISIBLE) {
			image_grid.setVisibility(View.GONE);
			bucket_list.setVisibility(View.VISIBLE);
			txt_title.setText("相册");
		} else {
			super.onBackPressed();
		}
	}

	void loadBuckets() {
		// The file scan runs in dobackground, and OnFinished builds the folder list from the list
		// it returns.
		ThreadPoolUtils.execute(new IRunnable<List<ImageBucket>>() {
			@Override
			public void OnFinished(List<ImageBucket> result) {
				buckets = result;
				List<String> names = new ArrayList<String>();
				for (ImageBucket bucket : result) {
					// For example, a folder named Camera holding 12 pictures is listed as
					// "Camera（12）".
					names.add(bucket.bucketName + "（" + bucket.count + "）");
				}
				bucket_list.setAdapter(new ArrayAdapter<String>(
						ImageGridActivity.this,
						android.R.layout.simple_list_item_1, names));
			}

			@Override
			public List<ImageBucket> dobackground() {
				// Keyed by full folder path, so two folders with the same name stay separate
				// buckets. Insertion order puts DCIM's folders before those under Pictures.
				Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
				scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), map);
				scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), map);
				return new ArrayList<ImageBucket>(map.values());
			}
		});
	}

	/**
	 * Adds the pictures under dir to the bucket of their folder. Hidden folders such as
	 * .thumbnails are skipped.
	 */
	void scan(File dir, Map<String, ImageBucket> map) {
		File[] files = dir.listFiles();
		// listFiles answers null for a folder that is missing or can't be read.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-cased so that extensions such as ".JPG" also match.
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				// Each subfolder's pictures go to its own bucket, never to the parent's.
				scan(file, map);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png")) {
				// A bucket is created only when its first picture is found, so folders without
				// pictures are never listed.
				ImageBucket bucket = map.get(dir.getPath());
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = dir.getName();
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(dir.getPath(), bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = file.getAbsolutePath();
				bucket.imageList.add(item);
				bucket.count++;
			}
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(
						R.layout.item_image_grid, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			String path = images.get(position).imagePath;
			// convertView is recycled, so the tag records which path this cell shows now; both
			// callbacks in loadThumb compare against it.
			img.setTag(path);
			Bitmap bitmap = thumbs.get(path);
			// A null here clears the picture a recycled cell showed before, until its thumbnail
			// loads.
			img.setImageBitmap(bitmap);
			if (bitmap == null) {
				loadThumb(path, img);
			}
			convertView.findViewById(R.id.txt_check).setVisibility(
					selected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}

		void loadThumb(final String path, final ImageView img) {
			threadPool.execute(new IRunnable<Bitmap>() {
				@Override
				public void OnFinished(Bitmap result) {
					// The cell may show another picture by now.
					if (result != null && path.equals(img.getTag())) {
						img.setImageBitmap(result);
					}
				}

				@Override
				public Bitmap dobackground() {
					// A cell scrolled away before its turn is skipped.
					if (!path.equals(img.getTag())) {
						return null;
					}
					// Each side is a quarter of app.getWith(); for example, 720 gives 180.
					Bitmap bitmap = ImageUtil.getImageThumbnail(path,
							app.getWith() / 4, app.getWith() / 4);
					if (bitmap != null) {
						// A null value is not put, because LruCache rejects null values.
						thumbs.put(path, bitmap);
					}
					return bitmap;
				}
			});
		}
	}
}
