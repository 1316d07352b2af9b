/*
 * Pairs a template's text with its source type; toString returns only the text.
 */
package ru.zenrenix.www.Storage.DriverMessage;

import java.io.Serializable;

public class Template implements Serializable {

    private String text;
    private TemplateType templateType;

    public Template(String text, TemplateType templateType){
        this.text = text;
        this.templateType = templateType;
    }

    public boolean isCustomerTemplate(){
        return templateType.equals(TemplateType.User);
    }

    @Override
    public String toString() {
        return text;
    }
}
