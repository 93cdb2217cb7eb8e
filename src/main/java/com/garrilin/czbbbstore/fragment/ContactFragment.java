/*
 * Shows one mnt web page in a fragment. initView builds the URL from Config's mntserver plus
 * pagePath and sets up the WebView, then initData loads it through loadUrlWithCookie. Subclasses
 * change only pagePath.
 */
package com.garrilin.czbbbstore.fragment;

import com.garrilin.czbbbstore.Config;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.base.BaseFragment;

public class ContactFragment extends BaseFragment {

	@Override
	public int getLayoutRes() {
		return R.layout.main_fragment;
	}

	@Override
	public void initView() {
		// mainUrl is fixed here, so a later setIp reaches this fragment only when initView runs
		// again.
		mainUrl = Config.getInstance(mActivity).mntserver + pagePath();
		webView = findView(R.id.fg_webview);
		smartRefreshLayout = findView(R.id.fg_smartRL);
		webView.setWebChromeClient(new FragmentWebChromeClient());
		webView.setWebViewClient(new HelloWebViewClient());
		initListener();
	}

	protected String pagePath() {
		return "/app/contact/contact.jsp";
	}

	@Override
	public void initData() {
		// The base set-up runs first, then the page is loaded.
		super.initData();
		loadUrlWithCookie(mainUrl);
	}
}
