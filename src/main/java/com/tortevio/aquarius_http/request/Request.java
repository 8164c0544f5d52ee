/*
 * A mutable description of one HTTP request: its method, path, ordered parameters, headers keyed
 * by name, and a body given either as a string or as bytes with a content type. The nested builder
 * fills in a single instance through the same setters that callers can use directly. Equality and
 * hashing cover every field and compare the byte body by content.
 */
package com.tortevio.aquarius_http.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

	public static class Builder {
		/**
		 * The builder owns one Request from the start, and each call mutates it. get() returns
		 * that same object rather than a copy, so builder calls made after get() still change the
		 * returned request.
		 */
		private Request request = new Request();

		public Builder method(Method method) {
			request.setMethod(method);
			return this;
		}

		public Builder path(String path) {
			request.setPath(path);
			return this;
		}

		public Builder postContent(String content) {
			request.setPostContent(content);
			return this;
		}

		public Builder binaryContent(byte[] content, String contentType) {
			request.setByteContent(content, contentType);
			return this;
		}

		public Builder addParam(String key, String value) {
			request.addParam(key, value);
			return this;
		}

		public Builder addHeader(String key, String value) {
			request.addHeader(key, value);
			return this;
		}

		public Request get() {
			return request;
		}
	}

	public static enum Method {
		GET, POST, PUT, HEAD
	}

	private String path;
	/**
	 * A list keeps parameters in insertion order and allows duplicate keys: adding "a"="1" twice
	 * gives two entries.
	 */
	private List<RequestParam> params = new ArrayList<RequestParam>();
	private String postContent;
	private byte[] byteContent;
	private String byteContentType;
	/**
	 * A second addHeader with the same key replaces the earlier value. Keys are matched exactly,
	 * with case significant.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	private Method method;

	public void setPostContent(String content) {
		postContent = content;
	}

	public String getPostContent() {
		return postContent;
	}

	public boolean hasByteContent() {
		// Returns false both for a null array and for a zero-length one.
		return byteContent != null &&  byteContent.length > 0;
	}

	public void setByteContent(byte[] content, String contentType) {
		// The string body is not cleared here, so a request can carry both a string body and a
		// byte body at once.
		byteContent = content;
		byteContentType = contentType;
	}

	public byte[] getByteContent() {
		return byteContent;
	}

	public String getByteContentType() {
		return byteContentType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void addParam(String key, String value) {
		params.add(new RequestParam(key, value));
	}

	public void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public Method getMethod() {
		return method;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public List<RequestParam> getParams() {
		return params;
	}
	
	/**
	 * Unlike addHeader, this only replaces a header that is already present; an unknown key is
	 * silently ignored.
	 */
	public void changeHeader(String key, String value) {
		if (headers.containsKey(key)) {
			headers.put(key, value);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Request request = (Request) o;

		if (path != null ? !path.equals(request.path) : request.path != null) return false;
		if (params != null ? !params.equals(request.params) : request.params != null) return false;
		if (headers != null ? !headers.equals(request.headers) : request.headers != null) return false;
		if (method != request.method) return false;
		if (postContent != null ? !postContent.equals(request.postContent) : request.postContent != null)
			return false;
		if (byteContentType != null ? !byteContentType.equals(request.byteContentType) : request.byteContentType != null)
			return false;
		// The arrays are compared element by element, so two requests holding different arrays
		// with the same bytes are equal. hashCode uses Arrays.hashCode to match this.
		return Arrays.equals(byteContent, request.byteContent);
	}

	@Override
	public int hashCode() {
		int result = path != null ? path.hashCode() : 0;
		result = 31 * result + (params != null ? params.hashCode() : 0);
		result = 31 * result + (headers != null ? headers.hashCode() : 0);
		result = 31 * result + (method != null ? method.hashCode() : 0);
		result = 31 * result + (postContent != null ? postContent.hashCode() : 0);
		result = 31 * result + (byteContentType != null ? byteContentType.hashCode() : 0);
		result = 31 * result + (byteContent != null ? Arrays.hashCode(byteContent) : 0);
		return result;
	}

}
