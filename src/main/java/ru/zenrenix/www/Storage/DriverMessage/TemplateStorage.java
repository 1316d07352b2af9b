/*
 * Keeps quick-reply message templates: server templates, replaced together with a version number,
 * and user templates edited one by one. Both lists live in a lazily created singleton, loaded from
 * and written back to a single XML file after each change. The version is held in a static field
 * and can be read from the file without building the singleton.
 */
package ru.zenrenix.www.Storage.DriverMessage;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class TemplateStorage {

    /**
     * Volatile, so the double-checked lock in getInstance sees a fully built object.
     */
    private volatile static TemplateStorage instance;

    private final static String FILE_TEMPLATES = "msg_templates.xml";
    private ArrayList<String> serverTemplates;
    private ArrayList<String> customTemplates;
    /**
     * -1 means the version has not been read yet or the file has none.
     */
    private static int versionTemplates = -1;

    private TemplateStorage() {
        serverTemplates = new ArrayList<>();
        customTemplates = new ArrayList<>();

        loadTemplates();
    }

    public static TemplateStorage getInstance() {
        if (instance == null) {
            synchronized (TemplateStorage.class) {
                if (instance == null) {
                    instance = new TemplateStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Reads only the version attribute from the file, so callers can check for newer server
     * templates without loading both lists.
     */
    public static int getVersionTemplates() {
        if (versionTemplates == -1) {
            loadTemplatesOnlyVersion();
        }

        return versionTemplates;
    }

    /**
     * getInstance runs first, and a first call loads the file and sets the version, so the version
     * assigned afterwards is the one kept. The list is copied, so later changes to the caller's
     * list are not stored.
     */
    public static void setTemplates(ArrayList<String> templates, int version){
        getInstance().serverTemplates = new ArrayList<>(templates);
        versionTemplates = version;
        getInstance().saveTemplates();
    }

    /**
     * Server templates come first, typed System, then user templates, typed User.
     */
    public static ArrayList<Template> getAllTemplates(){
        ArrayList<Template> templates = new ArrayList<>();

        addTemplateInList(templates, getInstance().serverTemplates, false);
        addTemplateInList(templates, getInstance().customTemplates, true);

        return templates;
    }

    private static void loadTemplatesOnlyVersion() {
        try {
            FileInputStream fis = Core.getApplication().openFileInput(FILE_TEMPLATES);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(fis, null);

                try {
                    versionTemplates = Integer.parseInt(doc.getDocumentElement().getAttribute("version"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
            } finally {
                fis.close();
            }

        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The flag chooses the type: true gives User, false gives System.
     */
    private static void addTemplateInList(ArrayList<Template> toList, ArrayList<String> fromList, boolean isCustomer){
        TemplateType templateType;

        if(isCustomer){
            templateType = TemplateType.User;
        } else {
            templateType = TemplateType.System;
        }

        for(String item : fromList){
            toList.add(new Template(item, templateType));
        }
    }

    /**
     * Removes the first template with equal text; nothing changes if none matches, but the file is
     * still rewritten.
     */
    public static void delCustomerTemplate(String tmplName){
        getInstance().customTemplates.remove(tmplName);

        getInstance().saveTemplates();
    }

    /**
     * Добавить, удалить или изменить шаблон пользователя
     * @param tmplNameOld - Старое значение шаблона, если пусто то добавить новый
     * @param tmplNameNew - новое значение шаблона, если пусто то удалить старое
     */
    public static void addEditOrDelCustomerTemplate(String tmplNameOld, String tmplNameNew){
        // Both empty means there is nothing to do.
        if(Utils.isEmpty(tmplNameOld) && Utils.isEmpty(tmplNameNew)) return;

        TemplateStorage instance = getInstance();

        if(!Utils.isEmpty(tmplNameOld) && Utils.isEmpty(tmplNameNew)) {
            instance.customTemplates.remove(tmplNameOld);
        } else if(Utils.isEmpty(tmplNameOld) && !Utils.isEmpty(tmplNameNew)) {
            instance.customTemplates.add(tmplNameNew);
        } else {
            // Editing replaces the old text at its position, keeping the order of user templates.
            int index = instance.customTemplates.indexOf(tmplNameOld);
            instance.customTemplates.set(index, tmplNameNew);
        }

        instance.saveTemplates();
    }

    /**
     * Server templates are written as template elements and user templates as customer_template
     * elements, each with escaped text in a name attribute, under a root that carries the version.
     */
    private void saveTemplates() {
        try {
            OutputStreamWriter osw = new OutputStreamWriter(Core.getApplication().openFileOutput(FILE_TEMPLATES, Context.MODE_PRIVATE));
            try {

            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            sb.append("<templatesList version=\"").append(versionTemplates).append("\">");
            for (String templateName : serverTemplates) {
                sb.append("<template name=\"");
                sb.append(Utils.textToXml(templateName));
                sb.append("\" />");
            }

            for(String templateName : customTemplates) {
                sb.append("<customer_template name=\"");
                sb.append(Utils.textToXml(templateName));
                sb.append("\" />");
            }

            sb.append("</templatesList>");

            osw.write(sb.toString());
            } finally {
                osw.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A missing file leaves both lists empty; a bad version attribute is logged and the earlier
     * version value stays.
     */
    private void loadTemplates() {
        serverTemplates = new ArrayList<>();
        customTemplates = new ArrayList<>();

        try {
            FileInputStream fis = Core.getApplication().openFileInput(FILE_TEMPLATES);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(fis, null);

                try {
                    versionTemplates = Integer.parseInt(doc.getDocumentElement().getAttribute("version"));
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }

                NodeList elemList = doc.getElementsByTagName("template");
                for (int i = 0; i < elemList.getLength(); i++) {
                    Element message = (Element) elemList.item(i);
                    serverTemplates.add(message.getAttribute("name"));
                }

                elemList = doc.getElementsByTagName("customer_template");
                for (int i = 0; i < elemList.getLength(); i++) {
                	Element message = (Element) elemList.item(i);
                	customTemplates.add(message.getAttribute("name"));
                }
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
