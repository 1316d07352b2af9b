/*
 * Holds a login and a list of news items; setList copies the given items into its own list, and
 * getList returns that same list, so callers' changes affect it.
 */
package ru.zenrenix.www.utils;

import java.util.ArrayList;

import ru.zenrenix.www.Storage.News.NewsItem;

public class NewsListWrapper {

	private String login;
	private ArrayList<NewsItem> list = new ArrayList<NewsItem>();
	
	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getLogin() {
		return login;
	}
	
	public void setList(ArrayList<NewsItem> list) {
		this.list.clear();
		this.list.addAll(list);
	}
	
	public ArrayList<NewsItem> getList() {
		return list;
	}
}
