package ru.zenrenix.www.utils;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.LocaleManager;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.TMDriverClasses;

@SuppressWarnings("unused")
public class Utils {

    public static int ByteaToInt(byte[] data, int offset) {
        @SuppressWarnings("UnnecessaryLocalVariable") int a
                = ((int) (data[offset + 3]) & 0xFF) << 24 | ((int) (data[offset + 2]) & 0xFF) << 16
                | ((int) (data[offset + 1]) & 0xFF) << 8 | ((int) (data[offset + 0]) & 0xFF);
        return a;
    }

    public static int ByteToInt(int data) {
        return data & 255;
    }

    public static short ByteaToShort(byte[] data, int offset) {
        @SuppressWarnings("UnnecessaryLocalVariable") short a
                = (short) ((((int) (data[offset + 1]) & 0xFF) << 8) | ((int) (data[offset + 0]) & 0xFF));
        return a;
    }

    public static float ByteaToFloat(byte[] data, int offset) {
        int i = 0;

        // little-endian: start from the most significant byte
        offset += 3;
        for (int j = 3; j >= 0; j--, offset--) {
            i |= (data[offset] & 0xff) << (j * 8);
        }

        return Float.intBitsToFloat(i);
    }

    public static String ByteaToString(byte[] data, int offset, int length, String codePage) {
        String s = "";
        try {
            s = new String(data, offset, length, codePage);

            if (codePage.equals("") && Preferences.getLang().equals("")) {
                s = s.replaceAll("", "")
                     .replaceAll("", "");
            }
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
        }
        return s;
    }

    public static int getStringLength(String value, String codePage) {
        try {
            return value.getBytes(codePage).length;
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
            return value.length();
        }
    }

    static String StrDef(String newValue, String defValue) {
        return newValue.equals("") ? defValue :newValue;
    }

    public static String XorString(String str, String key) {
        if (str.length() > 0 && key.length() > 0) {
            StringBuilder sb = new StringBuilder(str.length());
            for (int c = 0, i = 0; i < str.length(); i++) {
                sb.append((char) ((short) str.charAt(i) ^ (short) key.charAt(c)));
                c++;
                if (c == key.length()) {
                    c = 0;
                }
            }
            return sb.toString();
        } else {
            return str;
        }
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "ConstantConditions"})
    public static float RoundSumm(float delta, int n)
    {
        float res = 0;
        if (n >= 0)
        {
            int k = 1;
            for (int i = 0; i < n; i++)
            {
                k *= 10;
            }
            delta = delta * k;
            int tt = (int) delta;
            float aa = delta - tt;
            float bb;
            if (aa >= 0.5)
            {
                bb = tt + 1;
            }
            else
            {
                bb = tt;
            }
            res = bb / k;
        }
        else
        {
            int k = (int)Math.pow(10, -n);
            res = (float) Math.round(delta / k) * k;
        }
        return res;
    }

    public static String textToXml(String text) {
        String res = "";
        if (text!=null && text.length()>0) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i<text.length(); i++)  {
                char c = text.charAt(i);
                if (c == '<') {
                    sb.append("");
                } else if (c == '>') {
                    sb.append("");
                } else if (c == '&') {
                    sb.append("");
                } else if (c == '\"') {
                    sb.append("&quot;");
                } else {
                    sb.append(c);
                }
            }
            res = sb.toString();
        }
        return res;
    }

    public static String unixDateTime2TextWithOutTimeZone(Context context, long unixDateTime)
    {
        Date resDateTime = new Date(unixDateTime * 1000);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
        String dateTxt = dateFormat.format( resDateTime );
        String timeTxt = timeFormat.format( resDateTime );
        return dateTxt + " " + timeTxt;
    }

    public static String unixDateTime2Text(Context context, int unixDateTime)
    {
        Date resDateTime = unixTime2Date( unixDateTime );
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
        String dateTxt = dateFormat.format( resDateTime );
        String timeTxt = timeFormat.format( resDateTime );
        return dateTxt + " " + timeTxt;
    }
    public static String unixDateTime2Text(Context context, int unixDateTime, int timeZone)
    {
        String timezoneStr = " ";
        if (timeZone!=0) {
            timezoneStr += (timeZone > 0)?"(+":"(-";
            timezoneStr += String.format(Locale.ENGLISH, "", Math.abs(timeZone));
        }
        Date resDateTime = unixTime2Date( unixDateTime );
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
        String dateTxt = dateFormat.format( resDateTime );
        String timeTxt = timeFormat.format( resDateTime );
        return dateTxt + timezoneStr + timeTxt;
    }
    public static String unixDateTime2Text(Context context, Date date)
    {
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
        String dateTxt = dateFormat.format( date );
        String timeTxt = timeFormat.format( date );
        return dateTxt + " " + timeTxt;
    }

    public static String time2Text(Context context, Date date)
    {
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );
        return timeFormat.format(date);
    }

    public static String unixDate2Text(Context context, int unixTime)
    {
        Date resDateTime = unixTime2Date( unixTime );
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
        return dateFormat.format( resDateTime );
    }
    public static String unixDate2Text(Context context, int unixTime, int timeZone)
    {
        Date resDateTime = unixTime2Date( unixTime );
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
        return dateFormat.format( resDateTime );
    }

    public static Date unixTime2Date(int unixTime, @SuppressWarnings("UnusedParameters") int timeZone) {
        Date resDateTime = new Date(0);

        int afterUnixTime = unixTime + ( resDateTime.getTimezoneOffset() * 60 );

        resDateTime.setSeconds( afterUnixTime );
        return resDateTime;
    }

    public static Date unixTime2Date(int unixTime)
    {
        Date resDateTime = new Date(0);

        int afterUnixTime = unixTime + ( resDateTime.getTimezoneOffset() * 60 );

        resDateTime.setSeconds( afterUnixTime );
        return resDateTime;
    }

    public static int strIso2UnixTime(String strDateTime) {
        @SuppressWarnings("SpellCheckingInspection") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date res;
        try {
            res = df.parse(strDateTime);
            return date2UnixTime(res);
        } catch (ParseException e) {
            Logger.error(e);
        }
        return 0;
    }

    static int yearMonthDay2UnitTime(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.DAY_OF_MONTH, day);
        return Utils.date2UnixTime(c.getTime());
    }

    public static int date2UnixTime(Date date)
    {
        return (int)(((date.getTime()/1000) - (date.getTimezoneOffset() * 60)));
    }

    public static String sec2String(long longSec)
    {
        long sec = Math.abs(longSec);

        long h = sec / 3600;
        long m = (sec % 3600) / 60;
        long s = sec % 60;

        if (longSec < 0) {
            return String.format(Locale.ENGLISH, "", h, m, s);
        }
        return String.format(Locale.ENGLISH, "", h, m, s);
    }

    public static String sec2String(int sec)
    {
        @SuppressWarnings("UnnecessaryLocalVariable") StringBuilder sb = new StringBuilder();
        try {
            int h = Math.abs(sec) / 3600;
            int m = (Math.abs(sec) % 3600) / 60;
            int s = Math.abs(sec) % 60;

            if (sec < 0) {
                sb.append("-");
            }
            if (h != 0) {
                sb.append(String.format(Locale.ENGLISH, "", h));
            }
            sb.append(String.format(Locale.ENGLISH, "", m, s));
        } catch (NullPointerException e) {
            Logger.error(e);
        }
        return sb.toString();
    }
    @SuppressWarnings("UnnecessaryLocalVariable")
    public static String sec2HhMm(Context context, int sec)
    {
        StringBuilder sb = new StringBuilder();
        try {
            int h = Math.abs(sec) / 3600;
            int m = (Math.abs(sec) % 3600) / 60;

            if (h != 0) {
                sb.append(String.format(Locale.ENGLISH, "", h, context.getString(R.string.s_hour)));
            }
            sb.append(String.format(Locale.ENGLISH, "", m, context.getString(R.string.s_min)));
        } catch (NullPointerException e) {
            Logger.error(e);
        }
        return sb.toString();
    }

    public static int hashString(String s) {
        int res = 0;
        int power = s.length()-1;
        for (int i = 0; i<s.length(); i++) {
            byte c = (byte) s.charAt(i);
            res += c * pow(31, power);
            power--;
        }
        return res;
    }

    private static int pow(double x, int y) {
        if (y <= 1) {
            return (int) ((y == 1) ? x : 1);
        } else {
            return ((int) x) * pow(x, y - 1);
        }
    }

    public static int str2Int(String str, int defValue)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (NumberFormatException nfe)
        {
            return defValue;
        }
    }

    public static float str2Float(String str, float defValue)
    {
        try
        {
            return Float.parseFloat(str);
        }
        catch (NumberFormatException nfe)
        {
            return defValue;
        }
    }

    public static double str2Double(String str, double defValue)
    {
        try
        {
            return Double.parseDouble(str);
        }
        catch (NumberFormatException nfe)
        {
            return defValue;
        }
    }

    public static boolean str2Bool(String str, boolean defValue) {
        try
        {
            if (!"true".equalsIgnoreCase(str) && !"false".equalsIgnoreCase(str))
                return defValue;
            return Boolean.parseBoolean(str);
        }
        catch (Exception e)
        {
            return defValue;
        }
    }


    @SuppressWarnings("SpellCheckingInspection")
	public static String translitRusToEng(String value) {
        String res = "";

        for (int i = 0; i<value.length(); i++) {
            char c = value.charAt(i);

            switch (c) {
                case 'а' : res+=""; break;
                case 'б' : res+=""; break;
                case 'в' : res+=""; break;
                case 'г' : res+=""; break;
                case 'д' : res+=""; break;
                case 'е' : res+=""; break;
                case 'ё' : res+=""; break;
                case 'ж' : res+=""; break;
                case 'з' : res+=""; break;
                case 'и' : res+=""; break;
                case 'й' : res+="jj"; break;
                case 'к' : res+=""; break;
                case 'л' : res+=""; break;
                case 'м' : res+=""; break;
                case 'н' : res+=""; break;
                case 'о' : res+=""; break;
                case 'п' : res+=""; break;
                case 'р' : res+=""; break;
                case 'с' : res+=""; break;
                case 'т' : res+=""; break;
                case 'у' : res+=""; break;
                case 'ф' : res+=""; break;
                case 'х' : res+=""; break;
                case 'ц' : res+=""; break;
                case 'ч' : res+=""; break;
                case 'ш' : res+=""; break;
                case 'щ' : res+=""; break;
                case 'ы' : res+=""; break;
                case 'ъ' : res+="\""; break;
                case 'ь' : res+="'"; break;
                case 'э' : res+=""; break;
                case 'ю' : res+=""; break;
                case 'я' : res+=""; break;

                case 'А' : res+=""; break;
                case 'Б' : res+=""; break;
                case 'В' : res+=""; break;
                case 'Г' : res+=""; break;
                case 'Д' : res+=""; break;
                case 'Е' : res+=""; break;
                case 'Ё' : res+=""; break;
                case 'Ж' : res+=""; break;
                case 'З' : res+=""; break;
                case 'И' : res+=""; break;
                case 'Й' : res+="JJ"; break;
                case 'К' : res+=""; break;
                case 'Л' : res+=""; break;
                case 'М' : res+=""; break;
                case 'Н' : res+=""; break;
                case 'О' : res+=""; break;
                case 'П' : res+=""; break;
                case 'Р' : res+=""; break;
                case 'С' : res+=""; break;
                case 'Т' : res+=""; break;
                case 'У' : res+=""; break;
                case 'Ф' : res+=""; break;
                case 'Х' : res+=""; break;
                case 'Ц' : res+=""; break;
                case 'Ч' : res+=""; break;
                case 'Ш' : res+=""; break;
                case 'Щ' : res+=""; break;
                case 'Ы' : res+=""; break;
                case 'Ъ' : res+="\""; break;
                case 'Ь' : res+="'"; break;
                case 'Э' : res+=""; break;
                case 'Ю' : res+=""; break;
                case 'Я' : res+=""; break;
                default: res+=c;
            }
        }

        return res;
    }
   public static boolean isPointInPolygon(ArrayList<TMDriverClasses.MapPoint> mapPoints, Double x, Double y) {
        int j = mapPoints.size()-1;
        boolean res = false;
        for (int i = 0; i<mapPoints.size(); i++) {
            if ((mapPoints.get(i).lat<mapPoints.get(j).lat &&
                mapPoints.get(i).lat<=x && x<mapPoints.get(j).lat &&
                (mapPoints.get(j).lat - mapPoints.get(i).lat) * (y-mapPoints.get(i).lon) >
                (mapPoints.get(j).lon - mapPoints.get(i).lon) * (x - mapPoints.get(i).lat)) ||
               (mapPoints.get(i).lat>mapPoints.get(j).lat &&
                mapPoints.get(j).lat<=x && x<mapPoints.get(i).lat &&
                (mapPoints.get(j).lat - mapPoints.get(i).lat) * (y-mapPoints.get(i).lon) <
                (mapPoints.get(j).lon - mapPoints.get(i).lon) * (x - mapPoints.get(i).lat))) {
                res = !res;
            }
            j = i;
        }
        return res;

    }

    public static String exec2String(byte[] InByte) {
        StringBuilder sb = new StringBuilder();
        for (byte b: InByte) {
            String s = Integer.toHexString(b & 0xFF);
            if (s.length()==1) {
                s = "0"+s;
            }
            sb.append(s);
        } 
        return sb.toString();
    }

    public static String convertFloatToString(float value) {
        if ((int) value == value)
            return String.valueOf((int) value);
        else
            return Float.toString(value);
    }

    @SuppressWarnings("SpellCheckingInspection")
	private static int stringToNumber(String str) {
		Pattern pat = Pattern.compile("");
        int res = 0;
		try {
			res = Integer.valueOf(pat.matcher(str).replaceAll(""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static int stringVersionToHex(String version) {
        int i = 0, j = 0;
		int dots = 0;
		for (int k = 0; k<version.length(); k++) {
			if (version.charAt(k)=='.')
				dots++;
		}
		dots++;
		String[] fragments = new String[dots];
		String ver = version;
		
		for (int k = 0; k<ver.length(); k++) {
			if (ver.charAt(k)=='.') {
				fragments[i] = ver.substring(0, k);
				ver = ver.substring(k+1, ver.length());
				i++;
				k = 0;
			}
		}
		fragments[i] = ver;
		
		int res = 0;
		for (String s : fragments) {
			int tmp = Integer.valueOf(s);
			String sb = Integer.toHexString(tmp);
			int str = Integer.parseInt(sb, 16);
			str = str<<(16-(j*8));
			res = res + str;
			j++;
		}
		return res;
	}

    public static String readElementByTag(Node comEl, String child){
        String res;
        Element comElement = (Element)comEl;
        NodeList nList = comElement.getElementsByTagName(child);
        try
        {
            res = nList.item(0).getChildNodes().item(0).getNodeValue();
        }
        catch (Exception e)
        {
            Logger.error("readElementByTag: " + child + " == " + e.toString());
            res="";
        }
        return res;
    }

    public static String convertStreamToString(InputStream is)
    {
        @SuppressWarnings("UnnecessaryLocalVariable") String outString = "";
        try
        {
            int count = is.available();
            byte[] buffer = new byte[count];
            is.read(buffer);
            is.close();
            outString = new String(buffer);
        } catch (Exception e)
        {
            Logger.error("convertStreamToString: " + e.toString());
        }
        return outString;
    }

    public static byte[] fileToBytea(String fn)
    {
        byte [] buffer = new byte[0];
        try
        {
            InputStream is = new FileInputStream(fn);
            int count = is.available();
            buffer = new byte[count];
            is.read(buffer);
            is.close();
        } catch (Exception e)
        {
            Logger.error(e);
            buffer = new byte[0];
        }
        return buffer;
    }

    public static void byteToFile(String fn, byte[] buf)
    {
        try
        {
            FileOutputStream os = new FileOutputStream(fn);
            os.write(buf);
            os.flush();
            os.close();
        } catch (Exception e)
        {
            Logger.error(e);
        }
    }

    public static int checkVersion(String ver1, String ver2)
    {
        try
        {
            int i1 = 0;
            int i2 = 0;
            while (true)
            {
                int val1 = stringToNumber(getSubString(ver1, i1, "."));
                int val2 = stringToNumber(getSubString(ver2, i2, "."));
                if (val1 > val2) return 1;
                if (val1 < val2) return 2;

                i1 = ver1.indexOf(".", i1) + 1;
                i2 = ver2.indexOf(".", i2) + 1;

                if ((i1 == 0) && (i2 != 0)) return 2;
                if ((i2 == 0) && (i1 != 0)) return 1;
                if (i1 == 0) return 0;
            }
        }
        catch (Exception e)
        {
            Logger.error("checkVersion: ver1 " + ver1 + "" + ver2 + " Errors: " + e.toString());
            return -1;
        }
    }

    private static String getSubString(String s, int first, String delim) throws IndexOutOfBoundsException
    {
        if((first > s.length()) || (s.equals("")) || (delim.equals(""))) throw new IndexOutOfBoundsException("getSubString: There are no suitable options");

        if (first < 0) return s;

        try
        {
            int last = s.indexOf(".", first);
            String result = (last != -1) ? s.substring(first, last) : s.substring(first);
            return result;
        }
        catch (Exception e)
        {
            Logger.error("getSubString: " + e.toString());
            return s;
        }
    }

    public static void saveDatFile(Context context, String name, StringBuilder data) throws FileNotFoundException, NullPointerException
    {
        if (name.equals("")) throw new FileNotFoundException();
        if ((data == null) || (context == null)) throw new NullPointerException();

        try
        {
            OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE));
            try
            {
                out.write(XorString(data.toString(), ""));
            } finally
            {
                out.close();
            }
        } catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /** Opens the app's file for reading objects; the file is closed again when the stream header can't be read. */
    public static ObjectInputStream openObjectInput(Context context, String name) throws IOException
    {
        FileInputStream fis = context.openFileInput(name);
        try
        {
            return new ObjectInputStream(fis);
        } catch (IOException e)
        {
            fis.close();
            throw e;
        }
    }

    /** Opens the app's private file anew for writing objects; the file is closed again when the stream header can't be written. */
    public static ObjectOutputStream openObjectOutput(Context context, String name) throws IOException
    {
        FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
        try
        {
            return new ObjectOutputStream(fos);
        } catch (IOException e)
        {
            fos.close();
            throw e;
        }
    }

    public static void saveFileBySerializable(String name, Serializable data)
    {
        try
        {
            ObjectOutputStream out = Utils.openObjectOutput(Core.getApplication(), name);
            try
            {
                out.writeObject(data);
                out.flush();
            } finally
            {
                out.close();
            }
        } catch (Exception e)
        {
            Logger.error(e);
        }
    }

    public static Object loadFileBySerializable(String name)
    {
        try
        {
            ObjectInputStream in = Utils.openObjectInput(Core.getApplication(), name);
            try
            {
                return in.readObject();
            } finally
            {
                in.close();
            }
        } catch (Exception e)
        {
            return null;
        }
    }

    public static Document loadDatFile(Context context, String name) throws FileNotFoundException
    {
        if (context == null) return null;

        Document res = null;
        String read = "";

        FileInputStream fin = context.openFileInput(name);
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            read = convertStreamToString(fin);
            try
            {
                read = XorString(read, "");

                ByteArrayInputStream bis = new ByteArrayInputStream(read.getBytes());
                res = builder.parse(bis);

                try
                {
                    bis.close();
                    fin.close();
                } catch (Exception e)
                {
                    Logger.error(e);
                    Logger.error(read);
                }
            } catch (Exception e)
            {
                Logger.error(e);
                Logger.error(read);
            }
        } catch (Exception e)
        {
            Logger.error(e);
            Logger.error(read);
        }

        return res;
    }

    public static double segmentLength (double x1, double y1, double x2, double y2) {
        double res = 0;
        try {
            res = Math.sqrt(Math.pow(Math.cos((y1+y2)/2*Math.PI/180) * (x1-x2), 2) +
                            Math.pow(y1-y2,2));
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
        res = (res * 6378137/180 * Math.PI)/1000;

        return res;
    }

    public static double accurateCalcSegmentLength (double longitude1, double latitude1, double longitude2, double latitude2){
        double RES = 0;
        double L = 6372795;
        try {
            latitude1 = (latitude1 * Math.PI / 180);
            latitude2 = (latitude2 * Math.PI / 180);
            longitude1 = (longitude1 * Math.PI / 180);
            longitude2 = (longitude2 * Math.PI / 180);
            double cos1 = Math.cos(latitude1);
            double cos2 = Math.cos(latitude2);
            double sin1 = Math.sin(latitude1);
            double sin2 = Math.sin(latitude2);
            double delta = longitude2 - longitude1;
            double cosdelta = Math.cos(delta);
            double sindelta = Math.sin(delta);
            double y = Math.sqrt(Math.pow(cos2 * sindelta, 2) + Math.pow(cos1 * sin2 - sin1 * cos2 * cosdelta, 2));
            double x = sin1 * sin2 + cos1 * cos2 * cosdelta;
            double ad = Math.atan2(y, x);
            RES = ad * L;
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
        return RES;
    }

    public static String getHash(Uri file) {
        String hash = "";
        try {
            FileInputStream is;
            is = new FileInputStream(file.getPath());
            byte[] buffer_6 = new byte[is.available()];
            is.read(buffer_6);
            is.close();
            hash = getMD5Hash(buffer_6);
        } catch (Exception e) {
            Logger.error(e);
        }
        return hash;
    }

    public static String getHash(String file) {
        return getHash(Uri.parse(file));
    }

    public static boolean isExistFile(String fileName) {
        String patch = Core.getApplication().getApplicationInfo().dataDir+"/files/"+fileName;
        File f = new File(patch);
        return f.exists();
    }

    @SuppressWarnings("SpellCheckingInspection")
	private static String getMD5Hash(byte[] data) {
		String res = "";
		try {
			MessageDigest m = MessageDigest.getInstance("");
	        m.update(data);
	        byte[] md5Hash = m.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : md5Hash) {
            	String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2) {
                	h = "0" + h;
                }
                hexString.append(h);
            }
            res = hexString.toString();
		} catch (Exception e) {
			Logger.error(e);
		}
		return res;
	}

    private static Comparator<Integer> sortIntAscendingComparator
            = new Comparator<Integer>() {
            @Override
            public int compare(Integer n1, Integer n2) {
                if (n1 < n2) return -1;
                if (n1 > n2) return 1;

                return 0;
            }
        };

    public static ArrayList<String> sortDistance(ArrayList<String> dist) {
        ArrayList<String> res;

        try {
            List<Integer> nums = new ArrayList<>();

            for (String s : dist) {
                nums.add(str2Int(s, 0));
            }

            Collections.sort(nums, sortIntAscendingComparator);

            res = new ArrayList<>();
            for (Integer num : nums) {
                res.add(num.toString());
            }

        } catch (Exception e) {
            Logger.error(e);
            res = dist;
        }

        return res;
    }

    public static int[] sortInt(int[] dist) {
        int[] res;

        try {
            List<Integer> nums = new ArrayList<>();

            for (int s : dist) {
                nums.add(s);
            }

            Collections.sort(nums, sortIntAscendingComparator);

            res = new int[nums.size()];
            for (int i = 0; i < nums.size(); i++) {
                res[i] = nums.get(i);
            }
        } catch (Exception e) {
            Logger.error(e);
            res = dist;
        }

        return res;
    }

    public static String getValidNumberPhone(String phoneNumber) {
        String origPhone = phoneNumber;

        if (phoneNumber != null && phoneNumber.length() > 10) {
            if (phoneNumber.charAt(0) == '8') phoneNumber = "" + phoneNumber.substring(1);
            if (phoneNumber.charAt(0) != '+') phoneNumber = "" + phoneNumber;
        }

        return isValidNumberPhone(phoneNumber) ? phoneNumber : (origPhone != null) ? origPhone : "";
    }

    public static boolean isValidNumberPhone(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneUtil.isValidNumber(phoneUtil.parse(phoneNumber, LocaleManager.getLanguage(Core.getApplication()).toUpperCase()));
        }catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public static void setButtonColor (View buttonView, Enums.ButtonColorEnum color) {
        setButtonColor(buttonView, color, true);
    }

    private static void setTextButtonColor(View buttonView, Enums.ButtonColorEnum color) {

        switch(color) {
            case green:
                if (buttonView instanceof Button) {
                    ((Button) buttonView).setTextColor(Core.getApplication().getResources().getColor(R.color.c_btn_enable_day));
                }
                break;
            default:

                if (buttonView instanceof Button) {
                    ((Button) buttonView).setTextColor(
                            Core.getApplication()
                                    .getResources()
                                    .getColorStateList(Preferences.isDayTheme()?R.color.text_color_selector_day:R.color.text_color_selector_night));
                }
                break;
        }
    }

    public static void setButtonColor (View buttonView, Enums.ButtonColorEnum color, boolean simpleButton) {
        if (buttonView != null) {

            setTextButtonColor(buttonView, color);

            switch (color) {
                case green:
                    buttonView.setBackgroundDrawable(Core.getDrawable(Preferences.isDayTheme()?R.drawable.sel_btn_green_day:R.drawable.sel_btn_green_night));
                    break;
                case yellow:
                    buttonView.setBackgroundDrawable(Core.getDrawable(Preferences.isDayTheme()?R.drawable.sel_btn_yellow_day:R.drawable.sel_btn_yellow_night));
                    break;
                case blue:
                    buttonView.setBackgroundDrawable(Core.getDrawable(Preferences.isDayTheme()?R.drawable.sel_btn_blue_day:R.drawable.sel_btn_blue_night));
                    break;
                case red:
                    buttonView.setBackgroundDrawable(Core.getDrawable(R.drawable.sel_btn_red));
                    break;
                default:
                    if (simpleButton) {
                        buttonView.setBackgroundDrawable(Core.getDrawable(Preferences.isDayTheme()?R.drawable.sel_btn_simple_day:R.drawable.sel_btn_simple_night));
                    } else {
                        buttonView.setBackgroundDrawable(Core.getDrawable(Preferences.isDayTheme()?R.drawable.btn_day:R.drawable.btn_night));
                    }
                    break;
            }
        }
    }

    public static String amnt2Str(float amnt) {
        String res;
        try {
            res = String.format(Locale.ENGLISH, "", amnt);
        } catch (Exception e) {
            Logger.error(e);
            res = "0.00";
        }
        return res;
    }

    public static boolean isEmpty(String text) {
        return text == null || "".equals(text.trim());
    }

    public static String readAssetsTextFile(Context context, String fileName) {

        StringBuilder strBuilder = new StringBuilder();
        BufferedReader streamReader = null;

        try {
            streamReader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String textLine;
            while ((textLine = streamReader.readLine()) != null) {
                strBuilder.append(textLine);
            }

        } catch (IOException e) {
            Logger.error(e);
        } finally {
            try {
                if (streamReader != null) {
                    streamReader.close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }

        return strBuilder.toString();
    }

    public static String[] arrayListObjectToMassiv(ArrayList<?> arrayList) {
        String[] arr = new String[arrayList.size()];
        for(int i=0;i<arr.length;i++)
        {
            arr[i] = arrayList.get(i).toString();
        }
        return arr;
    }

    private static final double KM_2_MILE = 0.621371;
    private static final double KM_2_FEET = 3280.84;

    public static int bool2Int(boolean value) {
        return value?1:0;
    }

    public static double km2Feet(double km) {
        return km * KM_2_FEET;
    }

    public static double km2Mile(double km){
        return km * KM_2_MILE;
    }

    public static byte hexChars2Byte(char c1, char c2) {
        byte res;
        if(c1 >= '0' && c1 <= '9'){
            res = (byte) ((c1 - '0') << 4);
        } else if(c1 >= 'a' && c1 <= 'f'){
            res = (byte)((c1 + 10 - 'a') << 4);
        } else res = 0;

        if(c2 >= '0' && c2 <= '9'){
            res |=c2 - '0';
        } else if(c2 >= 'a' && c2 <= 'f'){
            res |= (byte)((c2 + 10 - 'a'));
        }

        return res;
    }

    final private static double MICRODEGREES_COEFF = 1000000.0f;

    static int degreesToMicrodegrees(double degrees) {
        return (int)(degrees*MICRODEGREES_COEFF);
    }

}
