/*
 * Picks which server address and debug flags AppConfig's static block applies.
 */
package com.dordador.textimage.model;

/** 开发时，可将该值设为Dev或者Staging。 发布版本时，务必将该值设为Release。 */
public enum ServerMode {
	RELEASE, STAGING, DEV,
}
