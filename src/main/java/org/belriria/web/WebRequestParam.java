package org.belriria.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebRequestParam {
	public String _Name;
	public String _Value;

	public WebRequestParam(String name, String value) {
		_Name = name;
		_Value = value;
	}

	@Override
	public String toString() {
		// the value is form-encoded, so '&', '=', spaces and non-ASCII text reach the server whole
		try {
			return _Name + "=" + URLEncoder.encode(String.valueOf(_Value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return _Name + "=" + _Value;
		}
	}
}
