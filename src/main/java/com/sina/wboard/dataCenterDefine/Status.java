/*
 * Holds one timeline entry: strings, a read count and four optional nested parts. It is filled
 * from a JSONObject or from JSON text through one shared parser and written back by toString. Both
 * constructors funnel into constructJson, which also builds the nested Article, Image, RtStatus
 * and User from their own JSON text, and any JSONException those raise passes up to the caller.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One timeline entry of a section. The JSON keys are the column names of ComposeDao1393, with the
 * id under "id" as in Section. Nested parts are read from an object or from its JSON text, and
 * toString writes them as text, so toString reads back through the String constructor.
 */
public class Status implements Serializable {
	private static final long serialVersionUID = -4620392618232547104L;
	private String id_;
	private String title;
	private String time;
	private String text;
	private String weight;
	private String desc;
	private String type;
	private String comments;
	private String reposts;
	private String realsectionid;
	/**
	 * The only numeric field; optInt makes it 0 when the key is missing or not a number.
	 */
	private int readnum;
	private Article article;
	private Image image;
	private RtStatus rt;
	private User user;

	public Status() {
	}

	public Status(JSONObject in) throws JSONException {
		constructJson(in);
	}

	/**
	 * Throws JSONException when in is not a JSON object's text.
	 */
	public Status(String in) throws JSONException {
		constructJson(new JSONObject(in));
	}

	/**
	 * Every string field comes from optString, so a missing key yields "" rather than null. For
	 * example {"id":"42","readnum":"7"} gives id_ "42", title "" and readnum 7, since optInt also
	 * parses numeric strings, while the nested parts stay null.
	 */
	private void constructJson(JSONObject in) throws JSONException {
		id_ = in.optString("id");
		title = in.optString("title");
		time = in.optString("time");
		text = in.optString("text");
		weight = in.optString("weight");
		desc = in.optString("desc");
		type = in.optString("type");
		comments = in.optString("comments");
		reposts = in.optString("reposts");
		realsectionid = in.optString("realsectionid");
		readnum = in.optInt("readnum");
		// optString of an absent key is "", so the length check skips nested parts that are not
		// there; a nested part's own constructor may still throw JSONException on bad text.
		if (in.optString("article").length() > 0) {
			article = new Article(in.optString("article"));
		}
		if (in.optString("image").length() > 0) {
			image = new Image(in.optString("image"));
		}
		if (in.optString("rt").length() > 0) {
			rt = new RtStatus(in.optString("rt"));
		}
		if (in.optString("user").length() > 0) {
			user = new User(in.optString("user"));
		}
	}

	public String getId_() {
		return id_;
	}

	public void setId_(String id_) {
		this.id_ = id_;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getReposts() {
		return reposts;
	}

	public void setReposts(String reposts) {
		this.reposts = reposts;
	}

	public String getRealsectionid() {
		return realsectionid;
	}

	public void setRealsectionid(String realsectionid) {
		this.realsectionid = realsectionid;
	}

	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public RtStatus getRt() {
		return rt;
	}

	public void setRt(RtStatus rt) {
		this.rt = rt;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * readnum is always written, while null strings are dropped by put and null parts by the
	 * checks. Reading the output back gives "" for those strings and null for those parts.
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id_);
			obj.put("title", title);
			obj.put("time", time);
			obj.put("text", text);
			obj.put("weight", weight);
			obj.put("desc", desc);
			obj.put("type", type);
			obj.put("comments", comments);
			obj.put("reposts", reposts);
			obj.put("realsectionid", realsectionid);
			obj.put("readnum", readnum);
			if (article != null) {
				obj.put("article", article.toString());
			}
			if (image != null) {
				obj.put("image", image.toString());
			}
			if (rt != null) {
				obj.put("rt", rt.toString());
			}
			if (user != null) {
				obj.put("user", user.toString());
			}
		} catch (JSONException e) {
			// On a JSONException the fields put so far are still returned.
			e.printStackTrace();
		}
		return obj.toString();
	}
}
