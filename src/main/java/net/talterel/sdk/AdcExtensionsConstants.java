/*
 * Fixed strings for building banner ad pages: an image data-URI template and page templates with
 * numbered placeholders, plus the stylesheet, script and icon addresses that fill them. As
 * interface fields, all are implicitly public, static and final.
 */
package net.talterel.sdk;

public interface AdcExtensionsConstants {
	
	/**
	 * {0} takes the image subtype and {1} the base64 payload.
	 */
	static final String ADC_BASE64_HTML_STRING =
		"data:image/{0};base64,{1}";
	
	static final String ADC_CSS_URL =
		"https://i.talterel.net/adimage/8ball.css";
	
	static final String ACD_JS_URL =
		"https://i.talterel.net/adimage/8ball.js";
	
	static final String ADC_BANNER_INFO_URL =
		"https://8ball.tokyo/informationm/";
		
	static final String ADC_BANNER_INFO_IMAGE =
		"http://i.talterel.net/adimage/info.png";
	
	static final String ADC_BANNER_INFO_IMAGE_L =
		"http://i.talterel.net/adimage/info_l.png";
		
	/**
	 * Placeholders: {0} is the stylesheet, {1} a size inserted as a bare script literal, {2} a
	 * name inside quotes, {3} the script source, {4} the small info icon, {5} the info link, {6}
	 * the wide info image, {7} the click target and {8} the banner image.
	 */
	static final String ADC_BANNER_HTML =
		"<html>\n" +
		"<head>\n" +
		"<link rel=\"stylesheet\" type=\"text/css\" href=\"{0}\">\n" +
		"<script type=\"text/javascript\">\n" +
			"var chk_size = {1};\n" +
			"var chk_asp_name = \"{2}\";\n" +
			"var chk_os = \"android\";\n" +
		"</script>\n" +
		"<script type=\"text/javascript\" src=\"{3}\" charset=\"utf8\">\n" +
		"</script>\n" +
		"</head>\n" +
		"<body style=\"margin:0px;\">\n" +
		"<div style=\"margin: 0px ! important; overflow: hidden ! important; width: 100%; height: 100%;\">\n" +
		"<div style=\"position:relative !important; right: 0 !important; top: 0 !important; display:block;\" id=\"informationicon\">\n" +
		"<p onclick=\"open_info();\" style=\"cursor:help;display: block; margin: 0px ! important; padding: 0px ! important; position: absolute; right: 0px; top: 0px; " +
			"width: 15.5px; height: 15.5px; " +
			"background: transparent url({4}) no-repeat right top; " +
			"background-size: 15.5px 15.5px;\" id=\"adc_info_panel\"></p>\n" +
		"<a style=\"border:0px none;padding:0px;margin:0px;height:auto;-webkit-border-radius: 0px!important\" target=\"_blank\" href=\"{5}\">" +
		"<p style=\"cursor:help;display:none; margin:0px !important; padding:0px !important; position: absolute; right: 0; top: 0; " +
			"width: 75px; height: 15.5px; " + 
			"background: url({6}) no-repeat right top; " +
			"background-size: 75px 15.5px;\" id=\"adc_info_panel_L\"></p></a>\n" +
		"</div>\n" +
		"<a href=\"{7}\" target=\"_blank\"><img src=\"{8}\"></a>\n" +
		"</div>\n" +
		"</body>\n" +
		"</html>";

	/**
	 * Same head as ADC_BANNER_HTML, but here {4} is raw markup placed inside the full-size
	 * container, in place of the info icons, link and image.
	 */
	static final String ADC_BANNER_HTML_JS =
		"<html>\n" +
		"<head>\n" +
		"<link rel=\"stylesheet\" type=\"text/css\" href=\"{0}\">\n" +
		"<script type=\"text/javascript\">\n" +
			"var chk_size = {1};\n" +
			"var chk_asp_name = \"{2}\";\n" +
			"var chk_os = \"android\";\n" +
		"</script>\n" +
		"<script type=\"text/javascript\" src=\"{3}\" charset=\"utf8\">\n" +
		"</script>\n" +
		"</head>\n" +
		"<body style=\"margin:0px;\">\n" +
		"<div style=\"margin: 0px ! important; overflow: hidden ! important; width: 100%; height: 100%;\">\n" +
		"{4}\n" +
		"</div>\n" +
		"</body>\n" +
		"</html>";
	
	static final int ADC_BANNER_SORT_RANGE_COUNT = 5;
}
