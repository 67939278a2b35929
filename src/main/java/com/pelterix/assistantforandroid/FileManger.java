/*
 * A fragment that lets the user browse device storage as a list, starting at "/mnt/", open files
 * in other apps, and move, copy, delete or inspect any entry. showFiles lists one folder into a
 * FileListAdapter, and the bTrack stack holds the path history: taps on folders push onto it and
 * back presses pop from it. A context menu choice stores the item in srcPath and may set flag_move
 * or flag_copy, which shows the paste bar. The paste button then runs MyTask, which calls copy or
 * move with currentFolder as target and lists the folder again. calFiles writes folder and file
 * counts into the shared fields totalFol and totalFiles, and showFiles and getView rely on that
 * side effect right after calling it.
 */
package com.pelterix.assistantforandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.FileUtils;

public class FileManger extends Fragment {
	/**
	 * Time in milliseconds of the last back press at the root folder, compared against a 2000 ms
	 * window in onKeyDown.
	 */
	private long lastBackTime = 0;
	Context ctx;
	File[] fList;
	File currentFolder;
	TextView folName;
	View v;
	/**
	 * Path history; the top is normally the folder on screen and the bottom is mySdCard, which
	 * showFiles and onKeyDown never pop.
	 */
	Stack<String> bTrack;
	/**
	 * Null until the first context menu choice, where it is looked up; the cancel button and
	 * MyTask.onPostExecute use it after that.
	 */
	LinearLayout options;
	Button btnPaste, btnCancel;
	ListView lw;
	static int count = 0;
	/**
	 * Overwritten by every calFiles call, so they only hold the counts of the most recently
	 * counted folder.
	 */
	int totalFol, totalFiles;
	/**
	 * Set when a folder is entered by tapping it and cleared on back.
	 */
	boolean sameDir = false;
	/**
	 * Copy and move are set together by the context menu, so at most one of them is true; either
	 * one keeps empty folders open in showFiles.
	 */
	boolean flag_copy = false;
	boolean flag_move = false;
	boolean flag_delete = false;
	HorizontalScrollView horizantalScrol;
	/**
	 * Absolute path of the item picked from the context menu; paste, delete and details all act on
	 * it, even after the user has moved on to other folders.
	 */
	String srcPath;
	String destpath;
	/**
	 * Shared by MyTask's callbacks and its UI-thread Runnable.
	 */
	ProgressDialog pd;
	String mySdCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				// Allow file:// URIs to be handed to other apps
				Method m = StrictMode.class
						.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		v = inflater.inflate(R.layout.file_mgt_layout, container, false);

		ctx = getActivity();
		bTrack = new Stack<String>();
		folName = (TextView) findViewById(R.id.txtFolName);
		btnPaste = (Button) findViewById(R.id.btnPaste);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		horizantalScrol = (HorizontalScrollView) findViewById(R.id.scrollView1);
		lw = (ListView) findViewById(R.id.procListView);

		// The root is pushed before the first listing, so bTrack.size() > 1 in showFiles keeps
		// this entry from ever being popped.
		mySdCard = "/mnt/";
		bTrack.push(mySdCard);
		showFiles(mySdCard);
		btnPaste.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File src = new File(srcPath);
				// The folder currently shown is the paste target.
				File des = new File(currentFolder.getPath());
				// Pasting into the item's own folder is refused: for srcPath "/mnt/sdcard/a.txt"
				// shown in "/mnt/sdcard", the parent equals the target path.
				if (src.getParent().equals(des.getAbsolutePath())) {
					Toast.makeText(ctx, "Please select different directory",
							Toast.LENGTH_LONG).show();
				} else {
					// The task receives the source as params[0] and the target folder as
					// params[1].
					new MyTask(ctx).execute(src, des);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing both modes makes showFiles pop empty folders again; srcPath is kept.
				flag_copy = false;
				flag_move = false;
				options.setVisibility(View.GONE);
			}
		});

		// The root view takes focus so back presses reach the key listener and onKeyDown.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return onKeyDown(keyCode, event);
			}
		});
		return v;
	}

	/**
	 * Looks views up inside the inflated layout, so it only works after v is assigned in
	 * onCreateView.
	 */
	private View findViewById(int id) {
		return v.findViewById(id);
	}

	/**
	 * Callers push the path onto bTrack before calling, because an empty folder makes this method
	 * pop the top entry and show the one below it.
	 */
	void showFiles(String path) {
		List<File> list = new ArrayList<File>();

		currentFolder = new File(path, "");
		// "/mnt/sdcard" is shown as " | mnt | sdcard".
		folName.setText(currentFolder.getAbsolutePath().replace("/", " | "));
		// Posted so the scroll runs after layout, when folName.getRight() reflects the new text
		// and the end of the path is scrolled into view.
		horizantalScrol.post(new Runnable() {
			public void run() {
				horizantalScrol.smoothScrollTo(folName.getRight(), 0);
				horizantalScrol.invalidate();
			}
		});
		fList = currentFolder.listFiles();
		if (fList == null) {
			Toast.makeText(ctx, "Error mounting storage", Toast.LENGTH_LONG)
					.show();
		} else {
			for (int i = 0; i < fList.length; i++) {
				if (!fList[i].isHidden()) {
					try {
						if (fList[i].isFile()) {
							list.add(fList[i]);
						} else if (calFiles(fList[i].getPath()) == 1) {
							list.add(fList[i]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Collections.sort is stable and the comparator only separates folders from files, so
			// within each group the order returned by listFiles is kept.
			Collections.sort(list, new FileTypeComparator());
			// In copy/move mode empty folders stay open, with an empty list, so they can be a paste
			// target. Otherwise the entry just pushed is popped and the previous folder is shown
			// again, and that can recurse further, down to the root, which is never popped.
			if (list.size() == 0 && bTrack.size() > 1
					&& !(flag_copy || flag_move)) {
				Toast.makeText(ctx,
						"Folder is Empty or you are not allowed to view contents.",
						Toast.LENGTH_LONG).show();
				bTrack.pop();
				showFiles(bTrack.lastElement());
			} else {
				FileListAdapter adapter = new FileListAdapter(ctx, list);
				lw.setVisibility(View.VISIBLE);
				lw.setAdapter(adapter);
				AdapterView.OnItemClickListener OIC = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped row is matched by the text of its first child against the
						// names in list, not by position.
						RelativeLayout rL = (RelativeLayout) view;
						String txtLabel = (String) (((TextView) rL
								.getChildAt(0))).getText();
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getName()
									.equals(txtLabel)
									&& list.get(i).isDirectory()
									&& !list.get(i).isHidden()) {
								// Pushing before showFiles lets showFiles undo the push if the
								// folder turns out to be empty.
								sameDir = true;
								String newPath = list.get(i).getPath();
								bTrack.push(newPath);
								showFiles(newPath);
								break;
							} else if (list.get(i).getName()
									.equals(txtLabel)
									&& list.get(i).isFile()
									&& !list.get(i).isHidden()) {
								try {
									String newPath = list.get(i).getPath();
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									File file = new File(newPath);
									MimeTypeMap mime = MimeTypeMap
											.getSingleton();
									// Use the part after the last dot as the extension
									String extension = file.getName().substring(
											file.getName().indexOf(".") + 1);
									while (extension.contains(".")) {
										extension = extension.substring(extension.indexOf(".") + 1);
									}
									// Unknown extensions give a null type, and the intent is sent
									// with only the URI.
									String type = mime.getMimeTypeFromExtension(extension);
									intent.setDataAndType(
											Uri.fromFile(file), type);
									// Request code 1; onActivityResult does nothing beyond the
									// default handling.
									FileManger.this.startActivityForResult(
											intent, 1);
								} catch (Exception e) {
									// Any failure here, including no app handling the intent, ends
									// in this toast.
									Toast.makeText(ctx,
											"No App found to open this file",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				};
				lw.setOnItemClickListener(OIC);
				registerForContextMenu(lw);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.procListView) {
			ListView lv = (ListView) v;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(((File) lv.getItemAtPosition(info.position))
					.getName());
			// Each item's id is its index in R.array.menu, which onContextItemSelected reads as 0
			// move, 1 copy, 2 delete, 3 details.
			String[] menuItems = getResources().getStringArray(R.array.menu);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		options = (LinearLayout) findViewById(R.id.linearLayoutOptions);
		// The long-pressed File is taken from the adapter by position and its path kept in
		// srcPath.
		File mFile = (File) lw.getItemAtPosition(info.position);
		srcPath = mFile.getAbsolutePath();
		if (menuItemIndex == 0) {
			flag_move = true;
			flag_copy = false;
			flag_delete = false;
			options.setVisibility(View.VISIBLE);
		}
		if (menuItemIndex == 1) {
			flag_move = false;
			flag_copy = true;
			flag_delete = false;
			options.setVisibility(View.VISIBLE);
		}
		if (menuItemIndex == 2) {
			// A directory is deleted with all its contents; a file is deleted on its own, and the
			// result is reported in a toast.
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setMessage("Are you sure?");
			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					File fileDel = new File(srcPath);
					if (fileDel.isDirectory()) {
						try {
							FileUtils.deleteDirectory(fileDel);
						} catch (IOException e) {
							Toast.makeText(ctx, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					} else {
						if (fileDel.delete()) {
							Toast.makeText(ctx, "File is deleted",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ctx, "Fail to delete this file",
									Toast.LENGTH_LONG).show();
						}
					}
					// The list is refreshed from the top of bTrack whether or not the delete
					// worked.
					showFiles(bTrack.lastElement());
				}
			});
			adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			adb.show();
		}
		// Details example: 524,288 bytes gives 512 KB by integer division and "#.00" formats 0.5
		// MB as ".50", so the dialog shows "512 KB(.50 MB)".
		if (menuItemIndex == 3) {
			File f = new File(srcPath);
			long fileSizeInBytes = f.length();
			long fileSizeInKB = fileSizeInBytes / 1024;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(mFile.getName());
			DecimalFormat df = new DecimalFormat("#.00");
			// The time is formatted in the device's default time zone from the last-modified
			// milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(f.lastModified());
			alertDialog.setMessage("Size : " + fileSizeInKB + " KB" + "("
					+ df.format(fileSizeInBytes / (1024.0 * 1024))
					+ " MB)" + System.getProperty("line.separator")
					+ "Last Modified : " + sdf.format(cal.getTime()));
			alertDialog.setNegativeButton("OK", null);
			alertDialog.show();
		}
		// Every menu item is reported as handled.
		return true;
	}

	/**
	 * Moves a file or folder into targetLocation. If an entry of the same name exists there, it
	 * asks first and on Yes removes that entry before moving; otherwise it moves at once. If the
	 * target cannot be listed, list is null, the loop throws, and MyTask's catch reports it.
	 */
	public void move(final File sourceLocation, final File targetLocation)
			throws IOException {
		File[] list = targetLocation.listFiles();
		boolean exists = false;
		for (File file : list) {
			if (file.getName().equals(sourceLocation.getName())) {
				exists = true;
				break;
			}
		}
		if (exists) {
			final AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
			adb.setMessage("File already exist. Do you want to override?");
			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						File deleteIfExists = new File(
								targetLocation.getAbsolutePath() + "/"
										+ sourceLocation.getName());
						// forceDelete also removes a directory with its contents.
						FileUtils.forceDelete(deleteIfExists);
						// The last argument true creates targetLocation if it is missing; a folder
						// is moved whole as a subfolder of the target.
						if (sourceLocation.isDirectory())
							FileUtils.moveDirectoryToDirectory(sourceLocation,
									targetLocation, true);
						if (sourceLocation.isFile())
							FileUtils.moveFileToDirectory(sourceLocation,
									targetLocation, true);
						Toast.makeText(ctx, "Sucessfully Moved",
								Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			adb.show();
		} else {
			if (sourceLocation.isDirectory())
				FileUtils.moveDirectoryToDirectory(sourceLocation,
						targetLocation, true);
			if (sourceLocation.isFile())
				FileUtils.moveFileToDirectory(sourceLocation, targetLocation,
						true);
			Toast.makeText(ctx, "Sucessfully Moved", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same flow as move, but the source stays in place; a folder is copied whole as a new
	 * subfolder of the target.
	 */
	public void copy(final File sourceLocation, final File targetLocation)
			throws IOException {
		File[] list = targetLocation.listFiles();
		boolean exists = false;
		for (File file : list) {
			if (file.getName().equals(sourceLocation.getName())) {
				exists = true;
				break;
			}
		}
		if (exists) {
			final AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
			adb.setMessage("File already exist. Do you want to override?");
			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						File deleteIfExists = new File(
								targetLocation.getAbsolutePath() + "/"
										+ sourceLocation.getName());
						FileUtils.forceDelete(deleteIfExists);
						if (sourceLocation.isDirectory())
							FileUtils.copyDirectoryToDirectory(sourceLocation,
									targetLocation);
						if (sourceLocation.isFile())
							FileUtils.copyFileToDirectory(sourceLocation,
									targetLocation);
						Toast.makeText(ctx, "Sucessfully Copied",
								Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG)
								.show();
					}
				}
			});
			adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			adb.show();
		} else {
			if (sourceLocation.isFile())
				FileUtils.copyFileToDirectory(sourceLocation, targetLocation);
			if (sourceLocation.isDirectory())
				FileUtils.copyDirectoryToDirectory(sourceLocation,
						targetLocation);
			Toast.makeText(ctx, "Sucessfully Copied", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Counts the non-hidden subfolders and files of a folder into totalFol and totalFiles, and
	 * returns 1; it returns 0 with both counts reset when listFiles gives null, as for a file or
	 * an unreadable folder. Example: 2 folders, 3 files and 1 hidden file give 2 and 3.
	 */
	int calFiles(String folderPath) {
		totalFol = 0;
		totalFiles = 0;
		File filec = new File(folderPath, "");
		File[] filecomplete = filec.listFiles();
		if (filecomplete == null) {
			return 0;
		} else {
			for (int i = 0; i < filecomplete.length; i++) {
				if (filecomplete[i].isDirectory() && !filecomplete[i].isHidden()) {
					totalFol += 1;
				}

				else if (filecomplete[i].isFile() && !filecomplete[i].isHidden()) {
					totalFiles += 1;
				}
			}
		}
		return 1;
	}

	/**
	 * Only the key-down of back is handled. At the root it asks for a second press within two
	 * seconds before finishing the activity; elsewhere it pops the current folder and shows the
	 * one below it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			FragmentManager fm = getFragmentManager();
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the fragment back
			// stack.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			int length = bTrack.size();
			if (length == 1) {
				// At the root: a second back press within two seconds exits
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastBackTime > 2000) {
					Toast.makeText(ctx, "Press back again to exit",
							Toast.LENGTH_LONG).show();
					lastBackTime = currentTime;
				} else {
					getActivity().finish();
				}
				return true;
			} else {
				bTrack.pop();
				if (sameDir) {
					sameDir = false;
				}
				showFiles(bTrack.lastElement());
				if (bTrack.isEmpty()) {
					bTrack.push(mySdCard);
				}
			}
			// After going up a folder the event is reported as not consumed.
			return false;
		}
		// Other keys and the key-up of back are left to the activity and the system.
		return false;
	}

	/**
	 * Orders by name ignoring case, so "b.txt" comes after "A.txt".
	 */
	class FileNameComparator implements Comparator<File> {
		public int compare(File file1, File file2) {
			String fileName1 = file1.getName();
			String fileName2 = file2.getName();
			return String.CASE_INSENSITIVE_ORDER.compare(fileName1, fileName2);
		}
	}

	/**
	 * Puts folders before files and treats two entries of the same kind as equal.
	 */
	class FileTypeComparator implements Comparator<File> {
		public int compare(File file1, File file2) {
			if (file1.isDirectory() && file2.isFile())
				return -1;
			else if (file1.isDirectory() && file2.isDirectory())
				return 0;
			else if (file1.isFile() && file2.isFile())
				return 0;
			else
				return 1;
		}
	}

	/**
	 * Binds each File to a list_content row with its name, an icon or thumbnail, and either child
	 * counts for a folder or a size for a file.
	 */
	public class FileListAdapter extends ArrayAdapter<File> {
		List<File> list;
		Context context;
		ContentResolver cr;

		public FileListAdapter(Context context, List<File> objects) {
			super(context, R.layout.list_content, objects);
			this.list = objects;
			this.context = context;
			cr = this.context.getContentResolver();
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			File file = list.get(position);
			try {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater
							.inflate(R.layout.list_content, parent, false);
				}
				
				// Sets totalFol and totalFiles for the folder counts below; for a file, listFiles
				// gives null and both become 0.
				calFiles(file.getPath());
				ImageView imageItem = (ImageView)convertView
						.findViewById(R.id.ImageItem);
				TextView text = (TextView) convertView
						.findViewById(R.id.list_text);
				TextView subitem = (TextView) convertView
						.findViewById(R.id.txtSubitem1);
				text.setText(file.getName());
				if (file.isDirectory()) {
					imageItem.setImageResource(R.drawable.filetype_dir);
					subitem.setText("Folders: " + totalFol + "     Files: "
							+ totalFiles);
				} else if (file.isFile()) {
					DecimalFormat df = new DecimalFormat("#0.0");
					long fileSizeInBytes = FileUtils.sizeOf(file);
					double inKB, inMB, inGB;
					// Under 1023 bytes the size is shown in bytes, and each step up divides by
					// 1000: 1,500,000 bytes gives 1500.0 KB, which is at least 1023, so it is
					// shown as "1.5 MB".
					if (fileSizeInBytes < 1023) {
						subitem.setText(fileSizeInBytes + " B");
					} else {
						inKB = (double) fileSizeInBytes / 1000;
						if (inKB < 1023) {
							subitem.setText(df.format(inKB) + " KB");
						} else {
							inMB = inKB / 1000;
							if (inMB < 1023) {
								subitem.setText(df.format(inMB) + " MB");
							} else {
								inGB = inMB / 1000;
								subitem.setText(df.format(inGB) + " GB");
							}
						}
					}
					// These suffix checks are case-sensitive and come before the MIME-based
					// checks.
					if (file.getName().endsWith(".apk")) {
						imageItem
								.setImageResource(R.drawable.filetype_apk);
					} else if (file.getName().endsWith(".zip")) {
						imageItem
								.setImageResource(R.drawable.filetype_zip);
					} else if (isMusic(file)) {
						imageItem
								.setImageResource(R.drawable.filetype_music);
					} else if (isPicture(file)) {
						imageItem
								.setImageResource(R.drawable.filetype_image);
						// Prefer the embedded EXIF thumbnail, else scale the image down
						ExifInterface exif = new ExifInterface(
								file.getPath());
						byte[] thumbnailArray = exif.getThumbnail();
						Bitmap thumbnail;
						if (thumbnailArray == null) {
							thumbnail = null;
						} else {
							thumbnail = BitmapFactory.decodeByteArray(
									thumbnailArray, 0, thumbnailArray.length);
						}
						// Fallback when there is no EXIF thumbnail or it fails to decode: decode
						// the image scaled down to no less than 64 pixels a side, and center-crop
						// it to 64x64.
						if (thumbnail == null) {
						    BitmapFactory.Options options = new BitmapFactory.Options();
						    options.inJustDecodeBounds = true;
						    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						    // For a 4000x3000 photo this gives 3000/64 = 46; the decoder rounds
						    // down to a power of two, 32, so roughly 125x94 is decoded before
						    // cropping. Images under 64 pixels a side get 1.
						    options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 64);
						    options.inJustDecodeBounds = false;
						    Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						    thumbnail = ThumbnailUtils.extractThumbnail(source, 64, 64);
						}
						imageItem.setImageBitmap(thumbnail);
					} else if (isVideo(file)) {
						imageItem
								.setImageResource(R.drawable.filetype_video);
						// MICRO_KIND asks for the smallest video thumbnail size.
						Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(
							    file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
						imageItem.setImageBitmap(thumbnail);
					} else {
						imageItem
								.setImageResource(R.drawable.filetype_generic);
					}
				}
			} catch (Exception e) {
				// Any failure while binding is logged, and the row is returned with whatever it
				// already shows.
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Takes the extension from the file URI, maps it to a MIME type, and checks for an "audio/"
	 * prefix; an unknown extension gives false. isVideo and isPicture do the same with "video/"
	 * and "image/".
	 */
	boolean isMusic(File file) {
		Uri selectedUri = Uri.fromFile(file);
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri
				.toString());
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				fileExtension);
		if (mimetype == null) {
			return false;
		} else {
			String type = mimetype.toLowerCase();
			if (type.startsWith("audio/")) {
				return true;
			} else {
				return false;
			}
		}
	}

	boolean isVideo(File file) {
		Uri selectedUri = Uri.fromFile(file);
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri
				.toString());
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				fileExtension);
		if (mimetype == null) {
			return false;
		} else {
			String type = mimetype.toLowerCase();
			if (type.startsWith("video/")) {
				return true;
			} else {
				return false;
			}
		}
	}

	boolean isPicture(File file) {
		Uri selectedUri = Uri.fromFile(file);
		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(selectedUri
				.toString());
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				fileExtension);
		if (mimetype == null) {
			return false;
		} else {
			String type = mimetype.toLowerCase();
			if (type.startsWith("image/")) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, posts the copy or move to the UI thread, then
	 * dismisses the dialog, lists currentFolder again and hides the paste bar. The copy and move
	 * flags stay set afterwards.
	 */
	public class MyTask extends AsyncTask<File, Void, Void> {
		Context ctx;

		MyTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Wait please....");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			showFiles(currentFolder.getAbsolutePath());
			options.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(final File... params) {
			// The background thread only pauses 200 ms; all file work happens in the posted
			// Runnable.
			SystemClock.sleep(200);
			// The copy/move may show dialogs, so it runs on the UI thread
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						// The title and message go onto pd, the dialog opened in onPreExecute.
						if (flag_copy) {
							pd.setTitle(params[0].getName());
							pd.setMessage("Copying....");
							copy(params[0], params[1]);
						}
						if (flag_move) {
							pd.setTitle(params[0].getName());
							pd.setMessage("Moving....");
							move(params[0], params[1]);
						}

					} catch (Exception e) {
						Toast.makeText(ctx, e.getMessage(),
								Toast.LENGTH_LONG).show();

					}
				}
			});
			// Returns as soon as the Runnable is queued; since it was queued first, it runs on the
			// main thread before onPostExecute.
			return null;
		}
	}

}
