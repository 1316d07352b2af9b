/*
 * Checks the device's installed, launchable apps against a list of banned package ids and reports
 * the first one found. set parses each entry once into a package id and an optional display name.
 * getBannedAppName then scans installed apps, skipping this app and apps without a launch intent.
 * It returns the name to show, or null when the list is empty or nothing matches.
 */
package ru.zenrenix.www.misc;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BannedAppList
{
   private class BannedApp
   {
      private String appId;
      private String appName;

      /**
       * The result starts with a space unless it is empty. No ';' gives the app's own label, a
       * name after ';' gives that name, and a trailing ';' gives an empty string.
       */
      private String getAppName(String origName)
      {
         return appName == null ? " " + origName : appName.length() > 0 ? " " + appName : "";
      }

      /**
       * Конструктор. При инициализации парсит строку.
       * @param data Имя приложения, в котором может быть задано локализованное имя: "example.app;Локализованное имя"
       */
      private BannedApp(@NotNull String data)
      {
         // Only a ';' after the first character splits the entry. "com.x;Foo" gives id "com.x" and
         // name "Foo", while ";Foo" keeps the whole string as the id and has no name.
         int pos = data.indexOf(";");
         appId = pos > 0 ? data.substring(0, pos) : data;
         if(pos > 0)
         {
            pos++;
            appName = pos < data.length() ? data.substring(pos) : "";
         }
         else
         {
            appName = null;
         }
      }

      private boolean equals(String appId)
      {
         return appId.equals(this.appId);
      }

   }

   private ArrayList<BannedApp> bannedApps = new ArrayList<BannedApp>();

   /**
    * Установить список запрещенные приложения
    * @param packageName Список запрещенных приложений
    */
   public void set(ArrayList<String> packageName)
   {
      // The list is replaced, not appended to.
      bannedApps = new ArrayList<BannedApp>(packageName.size());
      for (String appName : packageName)
      {
         bannedApps.add(new BannedApp(appName));
      }
   }

   public String getBannedAppName(Application application)
   {
      if(bannedApps.isEmpty())
         return null;
      PackageManager packageManager = application.getPackageManager();
      for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications (PackageManager.GET_META_DATA))
      {
         // Проверяем, есть-ли точка входа
         if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null)
         {
            //Не проверяем свое приложение
            if (!applicationInfo.packageName.equals(application.getPackageName()))
            {
               BannedApp bannedApp = get(applicationInfo);
               if(bannedApp != null)
                  return bannedApp.getAppName(applicationInfo.loadLabel(packageManager).toString());
            }
         }
      }
      return null;
   }

   private BannedApp get(ApplicationInfo appInfo)
   {
      for (BannedApp bannedApp : bannedApps)
      {
         if (bannedApp.equals(appInfo.packageName))
            return bannedApp;
      }
      return null;
   }

}
