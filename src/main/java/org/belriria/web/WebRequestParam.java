package org.belriria.web;

public class WebRequestParam {
	public String _Name;
	public String _Value;

	public WebRequestParam(String name, String value) {
		_Name = name;
		_Value = value;
	}

	@Override
	public String toString() {
		return _Name + "=" + _Value;
	}
}
