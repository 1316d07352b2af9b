package ru.zenrenix.www.Storage.News;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.IOnClickListener;
import ru.zenrenix.www.ui.NewsAct;
import ru.zenrenix.www.ui.NewsListAct;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.NewsListWrapper;
import ru.zenrenix.www.utils.Utils;

public class News {
	private static final String FILE_NAME = "driver_news.xml";

	private static ArrayList<NewsItem> fullNewsArray = new ArrayList<>();

	private static NewsListAct newsListActivity;

	private static String login = "";
	private static boolean loaded = false;

	public static void setNewsList(ArrayList<NewsItem> newNewsArray) {
		try {
			if (fullNewsArray == null) {
				fullNewsArray = new ArrayList<>();
			}

			if (!loaded) {
				load();
			}

			if (!Preferences.getLogin().equals(login)) {
				fullNewsArray.clear();
			}

			// удаляем новости которых больше нет на сервере
			for (int i = 0; i < fullNewsArray.size(); ) {
				boolean contain = false;
				for (int j = 0; j < newNewsArray.size(); j++) {
					if (newNewsArray.get(j).id == fullNewsArray.get(i).id) {
						contain = true;
						break;
					}
				}

				if (!contain) {
					fullNewsArray.remove(i);
				} else {
					i++;
				}
			}

			// добавляем/обновляем менившиеся новости
			for (int i = 0; i < newNewsArray.size(); i++) {
				boolean exist = false;

				for (int j = 0; j < fullNewsArray.size(); j++) {
					if (fullNewsArray.get(j).id == newNewsArray.get(i).id) {
						if (fullNewsArray.get(j).version != newNewsArray.get(i).version) {
							newNewsArray.get(i).changeTimeSec = 0;
							fullNewsArray.set(j, newNewsArray.get(i));
						}

						exist = true;
						break;
					}
				}

				if (!exist) {
					fullNewsArray.add(newNewsArray.get(i));
				}
			}

			if (!Preferences.getLogin().equals(login)) {
				login = Preferences.getLogin();
			}

			save();

			if (newsListActivity != null) {
				newsListActivity.update();
			}

			sort();
			sayCheckNews();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void clearNews() {
		fullNewsArray.clear();
	}

	public static int getNewsListSize() {
		if (!loaded) {
			load();
		}

		return fullNewsArray != null ? fullNewsArray.size() : 0;
	}

	public static NewsItem getNews(int position) {
		if (!loaded) {
			load();
		}

		return fullNewsArray != null && position >= 0 && position < fullNewsArray.size() ? fullNewsArray.get(position) : null;
	}

	public static int getUnreadNewsCount() {
		int count = 0;
		for (NewsItem newsItem : fullNewsArray) {
			if (newsItem.isNew) {
				count++;
			}
		}
		return count;
	} // getUnreadNewsCount

	public static void setNewsListActivity(NewsListAct activity) {
		newsListActivity = activity;
	}

	private static void sayCheckNews() {
		if (!loaded) {
			load();
		}

		int count = getUnreadNewsCount();

		if (count > 0) {
			if (newsListActivity != null) { //уже смотрят новости
				newsListActivity.update();
			} else {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Core.showMessage(String.format(Core.getString(R.string.unread_news), getUnreadNewsCount()), 3, new IOnClickListener() {
							@Override
							public void onClick() {
								NewsListAct.show(Core.getMainActivity());
							}
						});
					}
				}.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	private static void save() {
		try {
			NewsListWrapper newsListWrapper = new NewsListWrapper();
			newsListWrapper.setLogin(Preferences.getLogin());
			newsListWrapper.setList(fullNewsArray);

			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(newsListWrapper);
			Utils.saveFileBySerializable(FILE_NAME, json);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private static void load() {
		fullNewsArray.clear();

		try {
			String json = (String) Utils.loadFileBySerializable(FILE_NAME);

			Gson gson = new GsonBuilder().create();
			NewsListWrapper newsListWrapper = gson.fromJson(json, NewsListWrapper.class);
			login = newsListWrapper.getLogin();
			fullNewsArray.addAll(newsListWrapper.getList());
		} catch (Exception e) {
			Logger.error(e);
		}

		loaded = true;

		sort();
	} // load

	public static void setNewsItem(int id, int version, int changeTimeSec, String header, String body) {
		if (!loaded) {
			load();
		}

		NewsItem newItem = new NewsItem();
		newItem.id = id;
		newItem.version = version;
		newItem.isNew = true;

		newItem.changeTimeSec = changeTimeSec;
		newItem.header = header;
		newItem.body = body;

		boolean isFind = false;
		for (int i = 0; i < fullNewsArray.size(); i++) {
			if (fullNewsArray.get(i).id == id) {
				newItem.isNew = fullNewsArray.get(i).version != newItem.version;
				fullNewsArray.set(i, newItem);
				isFind = true;
				break;
			}
		}

		if (!isFind) {
			fullNewsArray.add(newItem);
		}

		save();
		updateNewsListActivity();

		showNews(newItem);
	}

	public static void setNewsItem(NewsItem item) {
		if (!loaded) {
			load();
		}

		for (int i = 0; i < fullNewsArray.size(); i++) {
			if (fullNewsArray.get(i).id == item.id) {
				fullNewsArray.set(i, item);
				save();
				return;
			}
		} // for

		fullNewsArray.add(item);
		save();
	}

	private static void sort() {
		Collections.sort(fullNewsArray, new Comparator<NewsItem>() {
			@Override
			public int compare(NewsItem item1, NewsItem item2) {
				if (item1.changeTimeSec == 0
						&& item2.changeTimeSec == 0) {
					return 0;
				}

				if (item1.changeTimeSec == 0) {
					return -1;
				}

				if (item2.changeTimeSec == 0) {
					return 1;
				}

				if (item1.changeTimeSec > item2.changeTimeSec) {
					return -1;
				}

				if (item1.changeTimeSec < item2.changeTimeSec) {
					return 1;
				}

				return 0;
			}
		});
	}

	public static void showNews(int position) {
		showNews(getNews(position));
	} // showNews

	private static void showNews(NewsItem newsItem) {
		if (newsItem != null) {
			if (newsItem.isNew || newsItem.body.length() == 0) {
				newsItem.isNew = false;
				save();
				updateNewsListActivity();
				Network.getInstance().sendNewsItemReq(newsItem.id);
			} else {
				NewsAct.show(Core.getMainActivity(), newsItem.header, newsItem.body);
				sort();
			}
		}
	}

	private static void updateNewsListActivity() {
		if (newsListActivity != null) {
			newsListActivity.update();
		}
	}

}
