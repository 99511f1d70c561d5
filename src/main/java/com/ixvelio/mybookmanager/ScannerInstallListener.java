/*
 * Passes the shared scanner package name and the toolbar host's activity to ReviewPageOpener.
 */
package com.ixvelio.mybookmanager;

/**
 * バーコードスキャナーアプリが無い場合（ツールバーから）：ストアのインストール画面を開く
 */
class ScannerInstallListener extends ReviewPageOpener {

	ScannerInstallListener(ToolbarClickListener owner) {
		super(owner.host.getActivity(), ScannerRetryListener.scannerPackage);
	}
}
