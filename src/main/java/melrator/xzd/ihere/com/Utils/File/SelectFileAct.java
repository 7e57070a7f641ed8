/*
 * Browses external storage and toggles files in a shared selection list that is returned to the
 * caller. onCreate reads the list from the "file" extra into the static selectedFiles and lists
 * the storage root. Tapping a folder descends into it, and tapping a file adds or removes it by
 * path. loadDirectory rebuilds the rows and adapter and marks each row from selectedFiles. The
 * result button, and the back key or backButton once at the root, return selectedFiles with result
 * code 2, but only when the "flag" extra is "1" or "2".
 */
package melrator.xzd.ihere.com.Utils.File;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melrator.xzd.ihere.com.Activity.SchoolManage.MeetingManagement.MeetingMinutesAct;
import melrator.xzd.ihere.com.Activity.SchoolManage.Print.ApplyPrintAct;
import melrator.xzd.ihere.com.Base.BaseActivity;
import melrator.xzd.ihere.com.Bean.FileInfo;
import melrator.xzd.ihere.com.R;
import melrator.xzd.ihere.com.adapter.FileListAdapter;

public class SelectFileAct extends BaseActivity {

	/**
	 * Static, so every instance shares it, and each onCreate replaces it; the "file" extra must
	 * hold a list.
	 */
	public static List<FileInfo> selectedFiles;
	ListView listView;
	TextView statusText;
	Button resultButton;
	
	private String rootPath;
	/**
	 * Set by loadDirectory even when the folder cannot be listed, so back can still climb from it.
	 */
	private String currentPath;
	private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
	FileListAdapter fileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_file);
		selectedFiles = (List<FileInfo>) getIntent().getSerializableExtra("file");
		setTitleText("文件选择");
		statusText = (TextView)findViewById(R.id.refresh);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("已选文件: "+selectedFiles.size()+"  ");
		listView = (ListView)findViewById(R.id.file_list);
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		loadDirectory(rootPath);
		resultButton = (Button)findViewById(R.id.result);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileInfo file = fileList.get(position);
				// isDirectory is "0" for folders and "1" for files, as loadDirectory sets it.
				if (file.getIsDirectory().equals("0")) {
					loadDirectory(file.getFile_path());
				} else {
					// Paths are compared as strings. A select value of "0" marks a selected row
					// and "1" an unselected one, the same coding loadDirectory uses.
					boolean isDelete = false;
					for (int i = 0; i<selectedFiles.size();i++) {
						if(selectedFiles.get(i).getFile_path().equals(file.getFile_path())) {
							selectedFiles.remove(i);
							isDelete = true;
						}
					}
					if(isDelete) {
						fileList.get(position).setSelect("1");
					}else {
						selectedFiles.add(file);
						fileList.get(position).setSelect("0");
					}
				}
				statusText.setText("已选文件: "+selectedFiles.size()+"  ");
				fileAdapter.notifyDataSetChanged();
			}
		});
		resultButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With any flag other than "1" or "2", the button does nothing.
				if(getIntent().getStringExtra("flag").equals("1")){
					Intent intent = new Intent(SelectFileAct.this,ApplyPrintAct.class);
					intent.putExtra("file", (Serializable) selectedFiles);
					setResult(2, intent);
					finish();
				}else if(getIntent().getStringExtra("flag").equals("2")){
					Intent intent = new Intent(SelectFileAct.this,MeetingMinutesAct.class);
					intent.putExtra("file", (Serializable) selectedFiles);
					setResult(2, intent);
					finish();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initViews();
			}
		});
	}

	/*
	 * 返回键监听：返回上级目录
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed. It climbs one directory, and at the root it finishes only when flag is
		// "1" or "2".
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			initViews();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Climbs one level per call. From rootPath/A/B it loads rootPath/A, then rootPath, and the
	 * next call finishes. The root test is a string comparison against the path that getParent
	 * produced.
	 */
	public void initViews() {
		if (!currentPath.equals(rootPath)) {
			loadDirectory(new File(currentPath).getParent());
		} else {
			if(getIntent().getStringExtra("flag").equals("1")){
				Intent intent = new Intent(SelectFileAct.this,ApplyPrintAct.class);
				intent.putExtra("file", (Serializable) selectedFiles);
				setResult(2, intent);
				finish();
			}else if(getIntent().getStringExtra("flag").equals("2")){
				Intent intent = new Intent(SelectFileAct.this,MeetingMinutesAct.class);
				intent.putExtra("file", (Serializable) selectedFiles);
				setResult(2, intent);
				finish();
			}
		}
	}
	
	private void loadDirectory(String dirPath) {
		currentPath = dirPath;
		if (fileList == null) {
			fileList = new ArrayList<FileInfo>();
		}

		if (!fileList.isEmpty()) {
			fileList.clear();
		}

		File[] files = listFiles2(dirPath);
		// A folder that cannot be listed leaves fileList empty and keeps the previous adapter,
		// which wraps that same list object.
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (!files[i].isHidden()) {
				String path = files[i].getAbsolutePath();
				String name = files[i].getName();
				String isDirectory = "1";
				if (files[i].isDirectory()) {
					isDirectory = "0";
				}
				FileInfo item = new FileInfo();
				item.setFile_name(name);
				item.setFile_path(path);
				item.setIsDirectory(isDirectory);
				boolean isSelect = false;
				// Each listed entry is checked against every selected path, so rows keep their
				// mark when a folder is visited again.
				for(int j=0;j<selectedFiles.size();j++) {
					if(selectedFiles.get(j).getFile_path().equals(item.getFile_path())) {
						isSelect = true;
					}
				}
				if(isSelect){
					item.setSelect("0");
				}else{
					item.setSelect("1");
				}
				
				fileList.add(item);
			}
		}
		// A new adapter is set on every folder change; the item click handler refreshes the
		// current one through fileAdapter.
		fileAdapter = new FileListAdapter(SelectFileAct.this, fileList);
		listView.setAdapter(fileAdapter);
	}
	
	/**
	 * File.listFiles returns null when the path is not a directory or cannot be read.
	 */
	private File[] listFiles2(String dirPath) {
		File f = new File(dirPath);
		File[] files = f.listFiles();
		return files;

	}

}
