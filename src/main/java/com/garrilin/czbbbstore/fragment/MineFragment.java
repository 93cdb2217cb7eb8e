/*
 * The same screen as ContactFragment, loading the mine page instead of the contact page.
 */
package com.garrilin.czbbbstore.fragment;

public class MineFragment extends ContactFragment {

	@Override
	protected String pagePath() {
		return "/app/mine/mine.jsp";
	}
}
