/*
 * Holds an archive's name, comment and flag bits and renders them as a short HTML summary with
 * localized labels.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.text.TextUtils;

public class RarFileInfo {

	String fileName;
	String comment;
	int flags;

	public RarFileInfo(String fileName, String comment, int flags) {
        this.fileName=fileName;
        this.comment=comment;
        this.flags=flags;
	}

	/**
	 * Only the file name is HTML-escaped; the label strings go in as they are. With bit 0x0080
	 * set, just the encrypted-header line follows the name. Otherwise four lines come from bits
	 * 0x0008, 0x0004, 0x0040 and 0x0020. Example: flags 0x0048 give solid, lock absent, recovery
	 * present and verify absent.
	 */
	public String getString(Context cx) {
        String retstr= "<b>"+cx.getString(R.string.rar_info_filename)+"</b>"+TextUtils.htmlEncode(fileName)+"<br>";
        if ((flags&0x0080)==0x0080) {
            //Header is Encrypted
            retstr+=cx.getString(R.string.rar_info_header_encrypted)+"<br>";
        } else {
            if ((flags&0x0008)==0x0008) {
                retstr+="<b>"+cx.getString(R.string.rar_info_type_solid)+"</b><br>";
            } else {
                retstr+="<b>"+cx.getString(R.string.rar_info_type_normal)+"</b><br>";            	
            }  
            if ((flags&0x0004)==0x0004) {
                retstr+="<b>"+cx.getString(R.string.rar_info_lock)+"</b> "+cx.getString(R.string.rar_info_present)+"<br>";
            } else {
                retstr+="<b>"+cx.getString(R.string.rar_info_lock)+"</b> "+cx.getString(R.string.rar_info_absent)+"<br>";            	
            }
            if ((flags&0x0040)==0x0040) {
                retstr+="<b>"+cx.getString(R.string.rar_info_recovery)+"</b> "+cx.getString(R.string.rar_info_present)+"<br>";
            } else {
                retstr+="<b>"+cx.getString(R.string.rar_info_recovery)+"</b> "+cx.getString(R.string.rar_info_absent)+"<br>";            	
            }  
            if ((flags&0x0020)==0x0020) {
            	retstr+="<b>"+cx.getString(R.string.rar_info_verify)+"</b> "+cx.getString(R.string.rar_info_present)+"<br>";            
            } else {
            	// This last line has no trailing <br>, unlike the others.
            	retstr+="<b>"+cx.getString(R.string.rar_info_verify)+"</b> "+cx.getString(R.string.rar_info_absent);
            }           
        }
        return retstr;
	}
}
