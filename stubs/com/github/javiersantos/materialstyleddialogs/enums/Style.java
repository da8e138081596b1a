package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * Stand-in for MaterialStyledDialogs' header styles (only the one this project uses).
 */
public enum Style {
	HEADER_WITH_TITLE
}
