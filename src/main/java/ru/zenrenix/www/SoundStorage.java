/*
 * Keeps the list of downloaded sound files and the list of sound play rules, and saves both as XML
 * dat files. Each sound file is stored as "<id>.s" under the application's data directory. Only
 * ids are written to Sounds.dat, so hashes are worked out again from the files on each load.
 * checkSoundsList compares the list with a server list, deletes stale files and asks the network
 * layer for new or changed ones. A handler message whose what is a sound id makes the class hash
 * that file and record it. Play rules are replaced as a whole, together with a version number, and
 * saved to SoundPlayRules.dat.
 */
package ru.zenrenix.www;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class SoundStorage
{
    public static class Sound
    {
        public int id = 0;
        public String hash = "";
        /**
         * Set from whether the file's hash is non-empty; loadSound and addAndSaveSounds only add
         * sounds where this is true.
         */
        boolean isSaved = false;
    }

    public static class SoundPlayRule
    {
        public int id = 0;
        public String name = "";
        /**
         * Bytes decoded from the hex-pair exec attribute of SoundPlayRules.dat.
         */
        public byte[] exec = null;
    }

    /**
     * Stays -1 until loadSoundPlayRule reads a Version element or setSoundPlayRuleList supplies
     * one.
     */
    private static int versionSoundPlayRule = -1;
    private static String path;
    private static ArrayList<Sound> soundList = new ArrayList<Sound>();
    private static ArrayList<SoundPlayRule> soundPlayRuleList = new ArrayList<SoundPlayRule>();

    /**
     * Linear search that returns the first entry with a matching id, or null.
     */
    private static Sound getSoundById(int id)
    {
        for (Sound sound : soundList)
        {
            if (sound.id == id)
            {
                return sound;
            }
        }
        return null;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initializes this class, and handleMessage runs on that thread.
     */
    private static Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // msg.what carries the sound id; zero and negative values are ignored.
            if ((msg != null) && (msg.what > 0))
            {
                addAndSaveSounds(msg.what);
            }
        }
    };

    public static Handler getHandler()
    {
        return handler;
    }

    public static int getVersionSoundPlayRule()
    {
        return versionSoundPlayRule;
    }

    /**
     * Copies the elements instead of keeping the caller's list, then writes the new rules and
     * version to disk at once, so a later load returns the same set.
     */
    public static void setSoundPlayRuleList(int aVersionSoundPlayRule, ArrayList<SoundPlayRule> aSoundPlayRuleList)
    {
        soundPlayRuleList.clear();
        versionSoundPlayRule = aVersionSoundPlayRule;
        for (SoundPlayRule spr : aSoundPlayRuleList)
        {
            soundPlayRuleList.add(spr);
        }
        saveSoundPlayRule();
    }

    public static SoundPlayRule getSoundPlayRuleById(int id)
    {
        for (SoundPlayRule sound : soundPlayRuleList)
        {
            if (sound.id == id)
            {
                return sound;
            }
        }
        return null;
    }

    /**
     * Built once from the application's dataDir, so Core must already hold the application the
     * first time this runs.
     */
    private static String getPath()
    {
        if (path == null)
        {
            path = Core.getApplication().getApplicationInfo().dataDir + "/files/";
        }
        return path;
    }

    /**
     * Deletes every ".s" file in the storage directory whose name matches no id in soundList,
     * which removes files for sounds dropped from the list.
     */
    private static void checkFileInSDCard()
    {
        try
        {
            FilenameFilter textFilter = new FilenameFilter()
            {
                @Override
                public boolean accept(File file, String filename)
                {
                    // Needs a dot after the first character, so ".s" on its own is rejected. The
                    // extension test is case-sensitive: "12.s" passes but "12.S" does not.
                    if ((filename.lastIndexOf('.')>0))
                    {
                        return filename.substring(filename.lastIndexOf('.')).equals(".s");
                    }
                    else
                    {
                        return false;
                    }
                }
            };

            File file = new File(getPath());
            File[] os = file.listFiles(textFilter);
            for (File f : os)
            {
                boolean b = false;
                for (Sound sound : soundList)
                {
                    // The name test ignores case. With ids 3 and 7 in the list, "3.s" and "7.s"
                    // are kept and "5.s" is deleted.
                    if (f.getName().equalsIgnoreCase(sound.id + ".s"))
                    {
                        b = true;
                        break;
                    }
                }
                if (!b)
                {
                    Core.getApplication().deleteFile(f.getName());
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Takes a list index, not a sound id. It deletes the file named after the entry at that index,
     * then removes the entry, which moves later entries down one place.
     */
    private static void deleteSoundFile(int id)
    {
        Core.getApplication().deleteFile(soundList.get(id).id + ".s");
        soundList.remove(id);
    }

    /**
     * Records a sound file that is now on disk. A known id is hashed again and the list is saved
     * whatever the result. An unknown id is added and saved only when its hash is non-empty, so a
     * missing file leaves the list unchanged.
     */
    private static void addAndSaveSounds(int soundId)
    {
        Sound sound = getSoundById(soundId);
        if (sound != null)
        {
            sound.hash = Utils.getHash(getPath() + soundId + ".s");
            sound.isSaved = !sound.hash.equals("");
            saveSound();
        }
        else
        {
            Sound s = new Sound();
            s.id = soundId;
            s.hash = Utils.getHash(getPath() + soundId + ".s");
            s.isSaved = !s.hash.equals("");
            if(s.isSaved)
            {
                soundList.add(s);
                saveSound();
            }
        }
    }

    /**
     * Brings the local list in line with the server list in two passes, and changes
     * serverSoundList so it holds only what must be fetched. Example: local sounds 1 (hash a) and
     * 2 (hash b), server sounds 2 (b) and 3 (c). Pass one deletes sound 1 and its file, pass two
     * drops 2 from the server list, and only 3 is requested.
     */
    public static void checkSoundsList(ArrayList<Sound> serverSoundList)
    {
        // i only moves forward when nothing was removed, because deleteSoundFile shifts the next
        // entry into index i.
        for (int i = 0; i < soundList.size();)
        {
            boolean d = true;
            for (int j = 0; j < serverSoundList.size(); j++)
            {
                if (soundList.get(i).id == serverSoundList.get(j).id)
                {
                    d = false;
                    break;
                }
            }
            if (d)
            {
                deleteSoundFile(i);
            }
            else
            {
                i++;
            }
        }

        for (int i = 0; i < serverSoundList.size();)
        {
            boolean d = false;
            for (int j = 0; j < soundList.size(); j++)
            {
                // A server entry stays to be requested when its id is new or its hash differs,
                // ignoring case. A server entry for 2 with hash x would be downloaded again.
                if ((soundList.get(j).id == serverSoundList.get(i).id) && soundList.get(j).hash.equalsIgnoreCase(serverSoundList.get(i).hash))
                {
                    d = true;
                    break;
                }
            }
            if (d)
            {
                serverSoundList.remove(i);
            }
            else
            {
                i++;
            }
        }
        // No request is sent when every server sound is already up to date.
        if (serverSoundList.size() > 0)
        {
            Network.getInstance().sendReqSounds(serverSoundList);
        }
    }

    /**
     * Rebuilds soundList from Sounds.dat, keeping only ids whose file currently gives a non-empty
     * hash, then removes leftover files.
     */
    static void loadSound()
    {
        if (soundList == null)
        {
            soundList = new ArrayList<Sound>();
        }
        try
        {
            Document document = Utils.loadDatFile(Core.getApplication(), "Sounds.dat");
            if (document != null)
            {
                NodeList listSounds = document.getElementsByTagName("Sounds");
                if (listSounds.getLength() > 0)
                {
                    soundList.clear();
                    NodeList listSound = ((Element) listSounds.item(0)).getElementsByTagName("Sound");
                    for (int i = 0; i < listSound.getLength(); i++)
                    {
                        Element element = (Element) listSound.item(i);
                        Sound sound = new Sound();

                        // A missing or unparsable id becomes -1.
                        sound.id = Utils.str2Int(element.getAttribute("id"), -1);
                        sound.hash = Utils.getHash(getPath() + sound.id + ".s");
                        sound.isSaved = !sound.hash.equals("");
                        if(sound.isSaved)
                        {
                            soundList.add(sound);
                        }
                    }
                    // If any listed sound was dropped because its file is missing, Sounds.dat is
                    // rewritten to match the list.
                    if (listSound.getLength()!=soundList.size())
                    {
                        saveSound();
                    }
                }
            }
            // A FileNotFoundException raised while loading is ignored without logging, and it also
            // skips this cleanup.
            checkFileInSDCard();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Writes only ids, as self-closing Sound elements inside Sounds; hashes are not stored.
     */
    private static void saveSound()
    {
        try
        {
            StringBuilder data = new StringBuilder();

            data.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            {
                data.append("<TMDriverAndroid>");
                data.append("<Sounds>");
                for (Sound sound : soundList)
                {
                    data.append("<Sound");
                    {
                        data.append(" id=\"").append(sound.id).append("\" />");
                    }
                }
                data.append("</Sounds>");
                data.append("</TMDriverAndroid>");
            }
            Utils.saveDatFile(Core.getApplication(), "Sounds.dat", data);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Reads the version and rules from SoundPlayRules.dat. The list is replaced only if a
     * SoundPlayRules element exists. A missing Version element keeps the current version, and an
     * unparsable v becomes 0.
     */
    static void loadSoundPlayRule()
    {
        if (soundPlayRuleList == null)
        {
            soundPlayRuleList = new ArrayList<SoundPlayRule>();
        }
        try
        {
            Document document = Utils.loadDatFile(Core.getApplication(), "SoundPlayRules.dat");
            if (document != null)
            {
                NodeList listVersion = document.getElementsByTagName("Version");
                if (listVersion.getLength() > 0)
                {
                    versionSoundPlayRule = Utils.str2Int(((Element) listVersion.item(0)).getAttribute("v"), 0);
                }
                NodeList listSounds = document.getElementsByTagName("SoundPlayRules");
                if (listSounds.getLength() > 0)
                {
                    soundPlayRuleList.clear();
                    NodeList listSound = ((Element) listSounds.item(0)).getElementsByTagName("SoundPlayRule");
                    for (int i = 0; i < listSound.getLength(); i++)
                    {
                        Element element = (Element) listSound.item(i);
                        SoundPlayRule sound = new SoundPlayRule();
                        String s = "";
                        sound.id = Utils.str2Int(element.getAttribute("id"), -1);
                        sound.name = element.getAttribute("name");
                        try
                        {
                            s = element.getAttribute("exec");
                        }
                        catch (Exception e)
                        {
                            Logger.error("loadSoundPlayRule: exec == " + e.toString());
                        }
                        // Each pair of characters becomes one byte through Utils.hexChars2Byte,
                        // and an odd trailing character is ignored. A 6-character string gives 3
                        // bytes; a 5-character one gives 2.
                        sound.exec = new byte[s.length() / 2];
                        for (int j = 0; j < sound.exec.length; j++)
                        {
                            sound.exec[j] = Utils.hexChars2Byte(s.charAt(j * 2), s.charAt(j * 2 + 1));
                        }
                        // Rules with the same id are all kept; getSoundPlayRuleById returns the
                        // first.
                        soundPlayRuleList.add(sound);
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Uses the layout loadSoundPlayRule reads: a Version element with v, then one SoundPlayRule
     * element per rule carrying id, the escaped name and the exec text.
     */
    private static void saveSoundPlayRule()
    {
        try
        {
            StringBuilder data = new StringBuilder();

            data.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            {
                data.append("<TMDriverAndroid>");
                data.append("<Version");
                data.append(" v=\"").append(versionSoundPlayRule).append("\" />");
                data.append("<SoundPlayRules>");
                for (SoundPlayRule sound : soundPlayRuleList)
                {
                    data.append("<SoundPlayRule");
                    {
                        data.append(" id=\"").append(sound.id).append("\" ");
                        data.append("name=\"").append(Utils.textToXml(sound.name)).append("\" ");
                        data.append("exec=\"").append(Utils.exec2String(sound.exec)).append("\" />");
                    }
                }
                data.append("</SoundPlayRules>");
                data.append("</TMDriverAndroid>");
            }
            Utils.saveDatFile(Core.getApplication(), "SoundPlayRules.dat", data);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }
}
