/*
 * Reads the name, ver and size attributes of a DOM element; size is parsed as an integer.
 */
package com.cg.brevir.server.netdoserver.get.letak.obj;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class PdfEntryWrapper {
    private static final Logger log = LoggerFactory.getLogger(PdfEntryWrapper.class);
    Element element;
    public PdfEntryWrapper(Element element){
        this.element=element;
    }

    public String getName(){
        String result=this.element.getAttribute("name");
        return result;
    }

    public String getVer(){
        String result=this.element.getAttribute("ver");
        return result;
    }

    public Integer getSize(){
        String size=this.element.getAttribute("size");
        Integer result;
        // DOM getAttribute returns an empty string for a missing attribute, which maps to null
        // here. A non-numeric value such as "12kB" makes parseInt throw NumberFormatException.
        if (size!=null && size.length()>0){
            result = Integer.parseInt(size);
        }else{
            result=null;
        }
        return result;
    }
}
