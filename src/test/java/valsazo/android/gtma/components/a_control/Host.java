/*
 * A module screen for tests: a BaseActivity that reports NFC and RFID as supported and holds one
 * Frag in a FrameLayout with id 1. Frag records scans, NFC reads and writes, and request-7 results
 * as strings in got for the tests to check. start() prepares a fresh app with the module resources
 * set; the tests call it before building a Host.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.LibResFactory;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.MacManager;
import valsazo.android.gtma.lib.oacb.BaseFragment;

/**
 * A module screen for the tests: a BaseActivity with NFC reading and the device's RFID/scanner on, showing one BaseFragment that
 * keeps the scan, NFC and (request 7) dialog results reaching it.
 */
public class Host extends BaseActivity {
	/**
	 * Re-found in every onCreate, so after recreation it points at the restored fragment.
	 */
	public Frag frag;

	/** A fresh app (AppHarness.start) with the module resources set, as loading a module sets them. */
	public static Application start() throws Exception {
		Application app = AppHarness.start();
		MacManager.getInstance(app).setLibRes(LibResFactory.getLibRes());
		return app;
	}

	public static class Frag extends BaseFragment {
		/**
		 * Entries read as scan, read, written or picked, followed by the values received.
		 */
		public final List<String> got = new ArrayList<>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new FrameLayout(getActivity());
		}

		@Override
		protected GTToolBar getToolbar() {
			return null;
		}

		@Override
		public void updateUI() {
		}

		@Override
		public void initToolbar() {
		}

		@Override
		public void onPrepareToolbarState() {
		}

		@Override
		protected void onBarScanResult(String result, String format) {
			got.add("scan " + result + " " + format);
		}

		@Override
		public void onNFCTagReadResult(String data, String tagId) {
			got.add("read " + data + " " + tagId);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request 7 is recorded, as picked plus the datetime extra. Other codes go to
			// BaseFragment's own handling.
			if (requestCode == 7) got.add("picked " + data.getStringExtra("datetime"));
			else super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onNFCTagWritten(String data, String tagId) {
			got.add("written " + data + " " + tagId);
		}
	}

	@Override
	public boolean isNFCSupported() {
		return true;
	}

	@Override
	public boolean isRFIDSupported() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		// The container needs an id so the fragment can be added to it and later found again by
		// that id.
		root.setId(1);
		setContentView(root);
		// Only on a first create. After recreation the fragment manager restores Frag itself, and
		// adding another would put two in the container. commitNow makes the fragment available to
		// findFragmentById at once.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(root.getId(), new Frag()).commitNow();
		frag = (Frag) getSupportFragmentManager().findFragmentById(root.getId());
	}
}
