/*
 * Holds the barcode scanner package name, which ScannerInstallListener also uses, and passes it to
 * ReviewPageOpener.
 */
package com.ixvelio.mybookmanager;

/**
 * バーコードスキャナーアプリが無い場合：ストアのインストール画面を開く
 */
class ScannerRetryListener extends ReviewPageOpener {

	static final String scannerPackage = "com.google.zxing.client.android";

	ScannerRetryListener(MainActivity activity) {
		super(activity, scannerPackage);
	}
}
