/*
 * Shows the .jpg and .gif files found in the public Pictures directory's subfolder named after the
 * app, as CollectionItems in a RecyclerView. Each item holds the file's modification date,
 * formatted as dd-MMM-yyyy, and its path. onViewReady resets inFiles, fills it through
 * loadImageFiles, builds the CollectionAdapter, shows either the list or the empty view, and
 * submits a copy of the items. loadImageFiles appends to inFiles and needs it set beforehand. A
 * scan error is logged and keeps whatever items were added before it.
 */
package com.pelrorio.facescan.timewarpscanner.ui.fragments.collection;

import kotlin.collections.CollectionsKt;

import adapters.CollectionAdapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import collection.CollectionItemListener;
import collection.FileComparator;

import com.pelrorio.facescan.timewarpscanner.R;
import com.pelrorio.facescan.timewarpscanner.ui.fragments.base.BaseFragment;

import databinding.FragmentCollectionBinding;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.CollectionItem;

import utils.Extensions;

public final class FragmentCollection extends BaseFragment<FragmentCollectionBinding> {
	/**
	 * Must be non-null before loadImageFiles runs. If it is null, that method's final check throws
	 * UninitializedPropertyAccessException outside its try block.
	 */
	public ArrayList<CollectionItem> inFiles;
	public static final int INITIAL_FLAG = 0;
	public CollectionAdapter rvAdapter;
	public File picsDirectory;
	
	/**
	 * Appends one CollectionItem per matching file, in the order the sorted directory listing
	 * gives. It never clears inFiles, so the caller must supply a fresh list.
	 */
	public final void loadImageFiles(File directory) {
		try {
			// listFiles returns null when the path is missing, is not a directory or cannot be
			// read. In that case nothing is added.
			File[] files = directory.listFiles();
			if (files != null) {
				List<File> jpgFiles = new ArrayList<>();
				for (File file : files) {
					Intrinsics.checkNotNullParameter(file, "<this>");
					String name = file.getName();
					Intrinsics.checkNotNullExpressionValue(name, "name");
					if (Intrinsics.areEqual(kotlin.text.StringsKt.substringAfterLast(name, '.', ""), "jpg")) {
						jpgFiles.add(file);
					}
				}
				
				// The array is sorted in place with FileComparator, so the items appear in that
				// comparator's order.
				if (files.length > 1) {
					FileComparator<File> comparator = new FileComparator<>();
					if (files.length > 1) {
						Arrays.sort(files, comparator);
					}
				}
				
				for (File file : files) {
					String fileName = file.getName();
					Intrinsics.checkNotNullExpressionValue(fileName, "file.name");
					// The suffix test is case-sensitive and accepts only ".jpg" or ".gif". For
					// example, "a.jpg" is kept, while "a.JPG" and "b.png" are skipped.
					if (!fileName.endsWith(".jpg")) {
						fileName = file.getName();
						Intrinsics.checkNotNullExpressionValue(fileName, "file.name");
						if (!fileName.endsWith(".gif")) {
							continue;
						}
					}
					
					ArrayList<CollectionItem> items = this.inFiles;
					if (items == null) {
						Intrinsics.throwUninitializedPropertyAccessException("inFiles");
						throw null;
					}
					
					Date date = new Date(file.lastModified());
					// Gives a two-digit day, the month abbreviated in the device's default locale
					// and a four-digit year, joined by hyphens.
					String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
					Intrinsics.checkNotNullExpressionValue(formattedDate, "formatter.format(date)");
					String path = file.getPath();
					Intrinsics.checkNotNullExpressionValue(path, "file.path");
					items.add(new CollectionItem(formattedDate, path));
				}
			}
		} catch (Exception e) {
			// Any failure mid-scan stops the loop, and items already added stay in the list.
			Extensions.logException("ExceptionsTAG", e);
		}
		
		if (this.inFiles == null) {
			Intrinsics.throwUninitializedPropertyAccessException("inFiles");
			throw null;
		}
	}
	
	@Override
	public final void onViewReady() {
		try {
			// Builds the path from the public Pictures directory and the app_name string. The
			// folder is not created here; if it is absent, the collection stays empty.
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + this.getString(R.string.app_name);
			this.picsDirectory = new File(path);
			// A new list on each call stops repeated onViewReady calls from duplicating entries.
			this.inFiles = new ArrayList<>();
			File directory = this.picsDirectory;
			if (directory == null) {
				Intrinsics.throwUninitializedPropertyAccessException("picsDirectory");
				throw null;
			}
			
			this.loadImageFiles(directory);
		} catch (Exception e) {
			Extensions.logException("ExceptionsTAG", e);
		}
		
		// The adapter is set up only after loading, so the emptiness check below sees the finished
		// list.
		Context context = this.getGlobalContext();
		Intrinsics.checkNotNullExpressionValue(context, "globalContext");
		CollectionItemListener itemListener = new CollectionItemListener(this);
		this.rvAdapter = new CollectionAdapter(context, itemListener);
		FragmentCollectionBinding viewBinding = this.binding;
		Intrinsics.checkNotNull(viewBinding);
		RecyclerView recyclerView = viewBinding.rvCollections;
		CollectionAdapter adapter = this.rvAdapter;
		if (adapter == null) {
			Intrinsics.throwUninitializedPropertyAccessException("rvAdapter");
			throw null;
		}
		
		recyclerView.setAdapter(adapter);
		ArrayList<CollectionItem> items = this.inFiles;
		if (items == null) {
			Intrinsics.throwUninitializedPropertyAccessException("inFiles");
			throw null;
		}
		
		// Exactly one of the list and the empty view is shown.
		if (items.size() < 1) {
			this.binding.rvCollections.setVisibility(View.GONE);
			this.binding.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.binding.emptyView.setVisibility(View.GONE);
			this.binding.rvCollections.setVisibility(View.VISIBLE);
		}
		
		CollectionAdapter listAdapter = this.rvAdapter;
		if (listAdapter == null) {
			Intrinsics.throwUninitializedPropertyAccessException("rvAdapter");
			throw null;
		}
		
		ArrayList<CollectionItem> currentItems = this.inFiles;
		if (currentItems == null) {
			Intrinsics.throwUninitializedPropertyAccessException("inFiles");
			throw null;
		}
		
		// Submits a snapshot copy, so later changes to inFiles do not reach the list the adapter
		// already holds.
		List list = CollectionsKt.toList(currentItems);
		listAdapter.submitList(list);
	}
	
	@Override
	public final void onHomeClicked() {
	}
	
	@Override
	public final void onBackPressed() {
	}
	
	@Override
	public final void onViewCreatedOneTime() {
	}
	
	public FragmentCollection() {
		super(R.layout.fragment_collection);
	}
}
