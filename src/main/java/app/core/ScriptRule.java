/*
 * Gson data holder for a script rule. Each field maps to the JSON key named in its SerializedName,
 * and Expose keeps it in Gson builders set to include only exposed fields.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScriptRule {

	@SerializedName("script_id")
	@Expose
	private int scriptId;
	@SerializedName("script")
	@Expose
	private String script;
	@SerializedName("match_condition")
	@Expose
	private String matchCondition;
	@SerializedName("url")
	@Expose
	private String url;
	/**
	 * Held as an int rather than a boolean, so the JSON value is read and written as a number.
	 */
	@SerializedName("disable_def_av_capture")
	@Expose
	private int disableDefAvCapture;
	@SerializedName("domain")
	@Expose
	private String domain;

	
	/**
	 * No-arg constructor that Gson can use to create the object before setting its fields.
	 */
	public ScriptRule(){
	}
	
	public void setScriptId(int scriptId){
		this.scriptId = scriptId;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public int getScriptId(){
		return this.scriptId;
	}
	
	public String getUrl(){
		return this.url;
	}

	public String getScript() {
		return script;
	}

	public void setMatchCondition(String matchCondition) {
		this.matchCondition = matchCondition;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public void setDisableDefAvCapture(int disableDefAvCapture) {
		this.disableDefAvCapture = disableDefAvCapture;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public int getDisableDefAvCapture() {
		return disableDefAvCapture;
	}

	public String getMatchCondition() {
		return matchCondition;
	}
}
