package com.belmetor.c.bean;

/**
 * The "template" attribute of a chat message: Content is the inner JSON text (the renderer
 * id, "templetId", is read by StringUtility.getTemplateId).
 */
public class GetTemplate {
	public String Content;
}
