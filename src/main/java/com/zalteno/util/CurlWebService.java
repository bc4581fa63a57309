/*
 * Sends one command to the web service as a multipart POST on the AsyncTask background thread,
 * then, back on the UI thread, turns the reply into a CurlResponse and hands it to one of six
 * listener interfaces. Callers set the command, optional parameter arrays and the listeners that
 * the reply may reach, then call execute(); the varargs passed to execute() are not read.
 * doInBackground writes the hasConnection flag and the accumulated response text, and
 * onPostExecute reads both to choose a route: raw text for download commands, the language parser
 * for getAllLanguage, and otherwise parseXMLResponse. For the commands in its list,
 * parseXMLResponse hands the data element to the nested parseAppsData; for all others it builds a
 * flat name-to-value map.
 */
package com.zalteno.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;

import com.zalteno.R;
import com.zalteno.ZalteNoApplication;
import com.zalteno.model.CurlResponse;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CurlWebService extends AsyncTask<String, Void, Void> {
	/**
	 * Both timeouts are in milliseconds, so a stalled connect or read fails after 10 seconds; the
	 * resulting exception lands in the outer catch of doInBackground and is reported as a
	 * connection error.
	 */
	private static int READ_TIMEOUT = 10000, CONNECT_TIMEOUT = 10000;
	private static String REQUEST_METHOD = "POST";

	private ZalteNoApplication application;
	private Context context;
	/**
	 * Log tag taken from the runtime class, so a subclass logs under its own name.
	 */
	private String tag = this.getClass().getSimpleName();
	private String command;
	private String[] fields, values;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns. It is also forced to false on any exception, so a failure anywhere
	 * in building, sending or reading the request is reported as a connection error.
	 */
	private boolean hasConnection = false;
	private TaskCompletedListener taskCompletedListener;
	public interface TaskCompletedListener {
		public void onTaskCompleted(CurlResponse response);
	}
	private Base64CompletedListener base64CompletedListener;
	public interface Base64CompletedListener {
		public void onBase64Completed(String encodedString);
	}
	private TaskErrorListener taskErrorListener;
	public interface TaskErrorListener {
		public void onTaskError(CurlResponse response);
	}
	private IncomingActionListener incomingActionListener;
	public interface IncomingActionListener {
		public void onActionListener(CurlResponse response);
	}
	private SessionExpiredListener sessionExpiredListener;
	public interface SessionExpiredListener {
		public void onSessionExpired(CurlResponse response);
	}
	private ConnectionErrorListener connectionErrorListener;
	public interface ConnectionErrorListener {
		public void onConnectionError(CurlResponse response);
	}
	
	/**
	 * Built up line by line in doInBackground: each line is passed with the current text to
	 * General.processCurlResponse, and its result replaces this field; onPostExecute then routes
	 * or parses the final value.
	 */
	private String response = "";
	
	public CurlWebService(Context context) {
		// The cast requires the passed Context to be the ZalteNoApplication instance itself; an
		// Activity or other Context throws ClassCastException here, when the task is created.
		application = (ZalteNoApplication)context;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d(tag, "onPreExecute()");
		
	}
	@Override
	protected Void doInBackground(String... params) {
		// Inputs come from the command, fields and values set before execute(), not from params.
		Log.d(tag, "doInBackground() -- Command: " + command);
		String str = "";
		try {
			NetworkConnection network = NetworkConnection.getInstance();
			// When this check fails, no request is made and hasConnection stays false, so
			// onPostExecute calls the connection error listener with null.
			hasConnection = network.checkConnection();
			if (hasConnection) {
				URL url = new URL(context.getResources().getString(R.string.webservice_url));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				Log.d(tag, "read timeout = " + conn.getReadTimeout() + ", connect timeout = "+ conn.getConnectTimeout());
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setRequestMethod(REQUEST_METHOD);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// The same boundary string goes to the builder here and to the Content-type header
				// below; the server splits the parts with it, so the two must match.
				String boundary = "-------------" + System.currentTimeMillis();
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				Charset chars = Charset.forName("UTF-8");
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.setCharset(chars);
				builder.setBoundary(boundary);
				
				// session credentials are sent for every command except login
				List<String> list = Arrays.asList("memberLogin");
				// clientID is sent as the String.valueOf form of whatever getClientID returns.
				if (!list.contains(command)) {
					Log.d(tag, "clientID = " + application.getClientID());
					builder.addTextBody("clientID", String.valueOf(application.getClientID()), ContentType.create("text/plain" , "UTF-8"));
					builder.addTextBody("sessionID", application.getSessionID(), ContentType.create("text/plain" , "UTF-8"));
				}
				
				// Reads the address of the current Wi-Fi connection as an int and formats it in
				// dotted form for the "ip" part.
				String ip = Formatter.formatIpAddress(((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
				Log.d(tag, "sessionTimeout = " + application.getSessionTimeout());
				Log.d(tag, "command = " + command);
				Log.d(tag, "source = Member");
				Log.d(tag, "platform = Android");
				Log.d(tag, "language = " + application.getLanguage());
				Log.d(tag, "machine_id = " + application.getAndroidID());
				Log.d(tag, "userAgent = " + application.getUserAgent());
				Log.d(tag, "ip = " + ip);
				Log.d(tag, "phone_os = " + android.os.Build.VERSION.RELEASE);
				Log.d(tag, "phone_model = " + android.os.Build.MODEL);
				// getPackageInfo can throw NameNotFoundException; like any exception in this
				// block, it ends in the outer catch and becomes a connection error.
				Log.d(tag, "version = " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
				builder.addTextBody("sessionTimeout", String.valueOf(application.getSessionTimeout()), ContentType.create("text/plain" , "UTF-8"));
				builder.addTextBody("command", command, ContentType.create("text/plain" , "UTF-8"));
				builder.addTextBody("source", "Member");
				builder.addTextBody("platform", "Android");
				builder.addTextBody("language", application.getLanguage());
				builder.addTextBody("machine_id", application.getAndroidID(), ContentType.create("text/plain" , "UTF-8"));
				builder.addTextBody("user_agent", application.getUserAgent(), ContentType.create("text/plain" , "UTF-8"));
				builder.addTextBody("ip", ip, ContentType.create("text/plain" , "UTF-8"));
				builder.addTextBody("phone_os", android.os.Build.VERSION.RELEASE);				
				builder.addTextBody("phone_model", android.os.Build.MODEL);
				builder.addTextBody("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
				
				// fields and values are parallel arrays: the loop runs over fields.length, so
				// values needs at least as many entries, or values[i] throws and the whole call is
				// reported as a connection error. If either array is null, only the standard parts
				// above are sent.
				if (fields != null && values != null) {
					for (int i=0; i < fields.length; i++) {
						Log.d(tag, "param: " + fields[i]);
						builder.addTextBody(fields[i], values[i], ContentType.create("text/plain" , "UTF-8"));
						
					}
				}
				
				conn.setRequestProperty("User-Agent", application.getUserAgent());
				conn.setRequestProperty("Content-type", "multipart/form-data;charset=UTF-8;boundary=" + boundary);
				BufferedOutputStream out = null;
				BufferedReader in = null;
				// The finally block closes both streams and disconnects even when writing or
				// reading throws; the exception still reaches the outer catch afterwards.
				try {
				out = new BufferedOutputStream(conn.getOutputStream());
				// Serialises every part added above, with the boundary, into the request body.
				builder.build().writeTo(out);
				out.close();

				in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				while ((str = in.readLine()) != null) {
					// Lines consisting of the literal text "null" are left out of the response.
					if (str != null && !str.equals("null")) {						
						response = General.processCurlResponse(response, str);
						str += "\n";
					}
				}
				Log.d(tag, "response = " + response);
				in.close();
				} finally {
					if (out != null) {
						try { out.close(); } catch (Exception ce) { ce.printStackTrace(); }
					}
					if (in != null) {
						try { in.close(); } catch (Exception ce) { ce.printStackTrace(); }
					}
					conn.disconnect();
				}
			} else {
				Log.d(tag, "No internet connection detected.");
			}
        } catch (Exception e) {
        	hasConnection = false;
        	e.printStackTrace();
        }
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.d(tag, "onPostExecute()");
		
		// retrieve and process curl response
		if (!hasConnection) {
			// The listener gets null, not a CurlResponse, so its handler has to accept a null
			// argument.
			connectionErrorListener.onConnectionError(null);
		} else {   
			/*
			 * Parse Base64 String 
			 */
			List<String> list = new LinkedList<String>();
			list.add("certificateDownload");
			list.add("purchaseCreditBTCPictureDownload");
			list.add("announcementDownload");
			list.add("documentDownload");
			// Commands in this list get the accumulated text without XML parsing; the listener
			// must decode it itself.
			if (list.contains(command)) {
				base64CompletedListener.onBase64Completed(response);
			} else {				
				// The language reply is handed to the language parser as it is, and the completion
				// listener gets a synthetic status "ok", code "0" response with no data.
				if (command.equals("getAllLanguage")) {
					application.languageParser.setLanguageCollection(context, response);
					
					// transform response to default object
					CurlResponse curlResponse = new CurlResponse();
					curlResponse.setStatus("ok");
					curlResponse.setCode("0");
					curlResponse.setMessage("");
					
					taskCompletedListener.onTaskCompleted(curlResponse);
				} else {
					Log.w(tag, "Start parse xml response -- " + DateFormat.getDateTimeInstance().format(new Date()));
					// Keeps only the text before the first "<script>" tag, so markup appended
					// after the XML does not break parsing. For
					// "<response>…</response><script>x</script>" this leaves
					// "<response>…</response>"; with no tag the whole string is kept.
					String responseTest = response.split("<script>")[0];
					if(responseTest != null || responseTest == ""){
						Log.w(tag, "found Script, remove now-- " + responseTest);
						response = responseTest;
					}
					CurlResponse r = parseXMLResponse(response);
					Log.d(tag, "Debug respons item- " + response);
					Log.w(tag, "End parse xml response -- " + DateFormat.getDateTimeInstance().format(new Date()));
					// Route by status: "ok" goes to completion; "error" with code "3" to session
					// expiry, with code "999" to the incoming action listener, and with any other
					// code to the error listener; any other status also goes to the error
					// listener.
					try {
						if (r.getStatus().equals("ok")) {
							taskCompletedListener.onTaskCompleted(r);
						} else if (r.getStatus().equals("error")) {
							if (r.getCode().equals("3")) {
								sessionExpiredListener.onSessionExpired(r);
							} else if (r.getCode().equals("999")) {
								incomingActionListener.onActionListener(r);
							} else {
								taskErrorListener.onTaskError(r);
							}
						} else {
							taskErrorListener.onTaskError(r);
						}
					} catch (Exception e) {
						e.printStackTrace();
						connectionErrorListener.onConnectionError(r);
					}
				}
			}
		}
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		Log.d(tag, "onProgressUpdate()");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onCancelled(Void result) {
		Log.d(tag, "onCancelled(void)");
		super.onCancelled(result);
	}
	@Override
	protected void onCancelled() {
		Log.d(tag, "onCancelled()");
		super.onCancelled();
	}
	/*
	 * parseXMLResponse() function is for processing the xml response returned by curl
     * This function returns a "CurlResponse" object holding the status, code, message and data
     * of the response, or null if the response cannot be parsed
	 */
	private CurlResponse parseXMLResponse(String str) {
		CurlResponse r = new CurlResponse();
		
		// Stays empty, so the parseListData branch below matches no command.
		List<String> dataList = new LinkedList<String>();
		
		// Commands whose <data> element is parsed by parseAppsData into nested maps and lists
		// rather than into the flat map.
		List<String> dataSpecialList = new LinkedList<String>();
		dataSpecialList.add("memberLogin");
		dataSpecialList.add("getMemberDetail");
		dataSpecialList.add("getRegistrationData");
		dataSpecialList.add("getCountryState");
		dataSpecialList.add("getStateCity");
		dataSpecialList.add("getCityCounty");
		dataSpecialList.add("memberRegistrationVerification");
		dataSpecialList.add("memberRegistrationConfirmation");
		dataSpecialList.add("getMemberAnnouncement");
		dataSpecialList.add("getClientDetails");
		dataSpecialList.add("getMemberWithdrawPackageConfirmation");
		dataSpecialList.add("redeemPackages");
		dataSpecialList.add("memberEditProfile");
		dataSpecialList.add("getCurrencyExchangeRate");
		dataSpecialList.add("adminSearchPortfolio");
		dataSpecialList.add("memberChangePasswordApp");
		dataSpecialList.add("memberChangePassword");
		dataSpecialList.add("memberRegistrationMemberVerification");
		dataSpecialList.add("memberRegistrationMemberConfirmation");
		dataSpecialList.add("memberReEntryVerification");
		dataSpecialList.add("memberReEntryConfirmation");
		dataSpecialList.add("getLeaderGroupSalesReport");
		dataSpecialList.add("getMemberRebateBonusReport");
		dataSpecialList.add("getMemberPairingBonusReport");
		dataSpecialList.add("getMemberSponsorBonusReport");
		dataSpecialList.add("getTicketList");
		dataSpecialList.add("getTicketDetails");
		dataSpecialList.add("sendTicket");
		dataSpecialList.add("getTicketSubjectList");
		dataSpecialList.add("createTicket");
		dataSpecialList.add("getRegisterPackage");
		dataSpecialList.add("memberPurchasePinVerification");
		dataSpecialList.add("memberPurchasePinConfirmation");
		dataSpecialList.add("memberTopUpUnitVerification");
		dataSpecialList.add("memberTopUpUnitConfirmation");
		dataSpecialList.add("clientWalletTransaction");
		dataSpecialList.add("transferCredit");
		dataSpecialList.add("clientBalance");
		dataSpecialList.add("convertCredit");
		dataSpecialList.add("getPaymentGatewayListing");
		dataSpecialList.add("transferToTrading");
		dataSpecialList.add("adminSearchPin");
		dataSpecialList.add("getInvoice");
		dataSpecialList.add("getInvoiceDetails");
		dataSpecialList.add("getResgisterPackage");
		dataSpecialList.add("adminSearchCountry");
		dataSpecialList.add("getSponsorTree");
		dataSpecialList.add("getSponsorTreeByUsername");	
		dataSpecialList.add("getPlacementTree");
		dataSpecialList.add("getPlacementTreeByUsername");
		dataSpecialList.add("getSystemSettings");
		dataSpecialList.add("adminWithdrawalVerification");
		dataSpecialList.add("adminWithdrawalConfirmation");
		dataSpecialList.add("getMemberWithdrawalListing");
		dataSpecialList.add("memberAddPayee");
		dataSpecialList.add("getPayeeAccountListing");
		dataSpecialList.add("emallRedeemList");
		dataSpecialList.add("getEmallListing");
		dataSpecialList.add("getEmallData");
		dataSpecialList.add("emallRedeemVerification");
		dataSpecialList.add("emallRedeemConfirmation");
		dataSpecialList.add("getMemberWaterBucketBonusReport");
		dataSpecialList.add("getMemberGoldmineBonusReport");
		dataSpecialList.add("purchaseCreditBTCListing");
		dataSpecialList.add("transferPin");
		dataSpecialList.add("memberWithdrawPackage");
		dataSpecialList.add("getMemberPackageWithdrawList");
		dataSpecialList.add("getAnnouncementList");
		dataSpecialList.add("getAnnouncementDetails");
		dataSpecialList.add("getDocument");
		
		/*
		 * parseXMLResponse() is for parsing data to object
		 */
		try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(str); // getting DOM element
			// Only the first <response> element is read; if there is none, item(0) is null, the
			// next call throws, and the method returns null.
			NodeList rootNodes = doc.getElementsByTagName("response"); // get root node first
			NodeList childNodes = rootNodes.item(0).getChildNodes(); // get child node of <response>
			int count = childNodes.getLength();
			for (int i=0; i<count; i++) {
				// Whitespace and other non-element children between tags are skipped.
				if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element el = (Element) childNodes.item(i);
					String name = parser.getNodeName(el);
					String value;
					try {
						// Values are URL-decoded, so "a%20b" and "a+b" both become "a b"; if
						// decoding throws, as for a malformed escape such as "%zz", the raw text
						// is kept.
						value = URLDecoder.decode(parser.getNodeValue(el), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
						value = parser.getNodeValue(el);
					}
					// identify the tag. if tag is "data", then process data
					if (name.equals("status")) {
						r.setStatus(value);
					} else if (name.equals("code")) {
						r.setCode(value);
					} else if (name.equals("statusMsg")) {
						r.setMessage(value);
					} else if (dataSpecialList.contains(command) && name.equals("data")) {
						r.setData(parseAppsData(parser, childNodes.item(i).getChildNodes()));
					} else if (dataList.contains(command) && name.equals("data")) {
						r.setData(parseListData(parser, childNodes.item(i).getChildNodes()));
					} else if (name.equals("data")) {
						NodeList dataNodes = childNodes.item(i).getChildNodes();
						for (int j=0, cj = dataNodes.getLength(); j<cj; j++) {
							if (dataNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
								Element childEl = (Element) dataNodes.item(j);
								name = parser.getNodeName(childEl);
								try {
									value = URLDecoder.decode(parser.getNodeValue(childEl), "UTF-8");
								} catch (Exception e) {
									e.printStackTrace();
									value = parser.getNodeValue(childEl);
								}
								r.getData().put(name, value);
							} // end if
						} // end for j
					} // end if
				} // end if node type = Node.ELEMENT_NODE
			} // end for i
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure yields null, which onPostExecute routes to the connection error
			// listener.
			r = null;
		}
		return r;
	}

	/*
	 * Parse the listing which returned from the system
	 */
	private Map<String, Object> parseAppsData(XMLParser parser, NodeList n) {
		Map<String, Object> appsArray = new LinkedHashMap<String, Object>();
		String defaultXMLTag = "item";
		int ni = n.getLength();
		// 1st level
		for (int i = 0; i < ni; i++) {
			if (n.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) n.item(i);
				String name = parser.getNodeName(el);
				String value = parser.getNodeValue(el);
				
				Map<String, Object> childMap = new LinkedHashMap<String, Object>();
				NodeList child = n.item(i).getChildNodes();
				int ci = child.getLength();
				// 2nd level
				for (int j = 0; j < ci; j++) {
					if (child.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element childEl = (Element) child.item(j);
						String childName = parser.getNodeName(childEl);
						String childValue = parser.getNodeValue(childEl);

						NodeList c = child.item(j).getChildNodes();
						Map<String, Object> subchildMap = new LinkedHashMap<String, Object>();
						int len = c.getLength();
						// 3rd level
						for (int k = 0; k < len; k++) {
							if (c.item(k).getNodeType() == Node.ELEMENT_NODE) {
								Element e = (Element) c.item(k);
								String en = parser.getNodeName(e);
								String ev = parser.getNodeValue(e);

								NodeList f = c.item(k).getChildNodes();
								Map<String, Object> subchild2Map = new LinkedHashMap<String, Object>();
								int flen = f.getLength();
								// 4th level
								for (int ii = 0; ii < flen; ii++) {
									if (f.item(ii).getNodeType() == Node.ELEMENT_NODE) {
										Element fe = (Element) f.item(ii);
										String fn = parser.getNodeName(fe);
										String fv = parser.getNodeValue(fe);
										
										NodeList g = f.item(ii).getChildNodes();
										Map<String, Object> subchild3Map = new LinkedHashMap<String, Object>();
										int glen = g.getLength();
										// 5th level
										for (int gg = 0; gg < glen; gg++) {
											if (g.item(gg).getNodeType() == Node.ELEMENT_NODE) {
												Element ge = (Element) g.item(gg);
												String gn = parser.getNodeName(ge);
												String gv = parser.getNodeValue(ge);
												
												NodeList h = g.item(gg).getChildNodes();
												Map<String, Object> subchild4Map = new LinkedHashMap<String, Object>();
												int hlen = h.getLength();
												// 6th level, only plain values are kept
												for (int hh = 0; hh < hlen; hh++) {
													if (h.item(hh).getNodeType() == Node.ELEMENT_NODE) {
														Element he = (Element) h.item(hh);
														String hn = parser.getNodeName(he);
														String hv = parser.getNodeValue(he);
														subchild4Map.put(hn, hv);
													}
												}

												// support for attributes
												NamedNodeMap hMap = g.item(gg).getAttributes();
												int hattrlen = hMap.getLength();
												for (int hcg = 0; hcg < hattrlen; hcg++) {
													Attr hAttr = (Attr) hMap.item(hcg);
													String hAttrName = hAttr.getName();
													String hAttrValue = parser.getNodeAttr(ge, hAttrName);
													subchild4Map.put(hAttrName, hAttrValue);
												}
												
												// A value with no children and no attributes is
												// stored as the element's text (gv); otherwise it is
												// stored as the map. The same rule is repeated at
												// each level below.
												if (subchild4Map.size() > 0) {
													if (gn.equals(defaultXMLTag)) {
														subchild3Map.put(defaultXMLTag + gg,
																subchild4Map);
													} else {
														subchild3Map.put(gn,
																subchild4Map);
													}
												} else {
													if (gn.equals(defaultXMLTag)) {
														subchild3Map.put(defaultXMLTag + gg, gv);
													} else {
														subchild3Map.put(gn, gv);
													}
												}
											}
										} // end gg

										// support for attributes
										NamedNodeMap gMap = f.item(ii).getAttributes();
										int gattrlen = gMap.getLength();
										for (int kh = 0; kh < gattrlen; kh++) {
											Attr gAttr = (Attr) gMap.item(kh);
											String gAttrName = gAttr.getName();
											String gAttrValue = parser.getNodeAttr(fe, gAttrName);
											subchild3Map.put(gAttrName, gAttrValue);
										}
										
										if (subchild3Map.size() > 0) {
											if (fn.equals(defaultXMLTag)) {
												subchild2Map.put(defaultXMLTag + ii,
														subchild3Map);
											} else {
												subchild2Map.put(fn,
														subchild3Map);
											}
										} else {
											if (fn.equals(defaultXMLTag)) {
												subchild2Map.put(defaultXMLTag + ii, fv);
											} else {
												subchild2Map.put(fn, fv);
											}
										}
									}
								} // end ii

								// support for attributes
								NamedNodeMap fMap = c.item(k).getAttributes();
								int fattrlen = fMap.getLength();
								for (int kf = 0; kf < fattrlen; kf++) {
									Attr fAttr = (Attr) fMap.item(kf);
									String fAttrName = fAttr.getName();
									String fAttrValue = parser.getNodeAttr(e, fAttrName);
									subchild2Map.put(fAttrName, fAttrValue);
								}
								
								if (subchild2Map.size() > 0) {
									if (en.equals(defaultXMLTag)) {
										subchildMap.put(defaultXMLTag + k,
												subchild2Map);
									} else {
										subchildMap.put(en, subchild2Map);
									}
								} else {
									if (en.equals(defaultXMLTag)) {
										subchildMap.put(defaultXMLTag + k, ev);
									} else {
										subchildMap.put(en, ev);
									}
								}
							}
						} // end k

						// support for attributes
						NamedNodeMap eMap = child.item(j).getAttributes();
						int atrlen = eMap.getLength();
						for (int kc = 0; kc < atrlen; kc++) {
							Attr eAttr = (Attr) eMap.item(kc);
							String eAttrName = eAttr.getName();
							String eAttrValue = parser.getNodeAttr(childEl, eAttrName);
							subchildMap.put(eAttrName, eAttrValue);
						}

						if (subchildMap.size() > 0) {
							if (childName.equals(defaultXMLTag)) {
								childMap.put(defaultXMLTag + j, subchildMap);
							} else {
								childMap.put(childName, subchildMap);
							}
						} else {
							if (childName.equals(defaultXMLTag)) {
								childMap.put(defaultXMLTag + j, childValue);
							} else {
								childMap.put(childName, childValue);
							}
						}
					}
				} // end j
				
				// support for attributes
				NamedNodeMap appsMap = n.item(i).getAttributes();
				int atrlen = appsMap.getLength();
				for (int k = 0; k < atrlen; k++) {
					Attr childAttr = (Attr) appsMap.item(k);
					String childAttrName = childAttr.getName();
					String childAttrValue = parser.getNodeAttr(el, childAttrName);
					childMap.put(childAttrName, childAttrValue);
				}
				// The first occurrence of a top-level name is stored as its text if it has no
				// children or attributes, and otherwise as a one-element list. Each later
				// occurrence with the same name appends its map to that list; a stored text entry
				// is first turned into a list holding its empty map.
				if (appsArray.get(name) == null) {
					java.util.ArrayList<Map<String, Object>> list = new java.util.ArrayList<Map<String, Object>>();
					list.add(childMap);
					
					if (childMap.isEmpty()) {
						appsArray.put(name, value);
					} else {
						appsArray.put(name, list);
					}
				} else {
					if (!(appsArray.get(name) instanceof java.util.ArrayList)) {
						java.util.ArrayList<Map<String, Object>> first = new java.util.ArrayList<Map<String, Object>>();
						first.add(new LinkedHashMap<String, Object>());
						appsArray.put(name, first);
					}
					@SuppressWarnings("unchecked")
					java.util.ArrayList<Map<String, Object>> list = (java.util.ArrayList<Map<String, Object>>) appsArray
							.get(name);
					list.add(childMap);
				}
			} // end if
		} // end i

		return appsArray;
	}
	/**
	 * Reads one level: each direct child of <data> becomes a map of its own children's URL-decoded
	 * text. Entries with the same name are collected into one list, so
	 * "<row><id>1</id></row><row><id>2</id></row>" gives {"row": [{"id": "1"}, {"id": "2"}]}.
	 */
	private Map<String, Object> parseListData(XMLParser parser, NodeList n) {
		Map<String, Object> listArray = new LinkedHashMap<String, Object>();
		// Names in this list are stored as the element's own text instead of a list of maps.
		List<String> stringVariable = new LinkedList<String>(); 
		stringVariable.add("notificationCount");
		
		// parse only 1 level data
		int ni = n.getLength();
		for (int i=0; i<ni; i++) {
			if (n.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) n.item(i);
				String name = parser.getNodeName(el);
				
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				NodeList node = n.item(i).getChildNodes();
				int len = node.getLength();
				for (int j=0; j<len; j++) {
					if (node.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element childEl = (Element) node.item(j);
						String childName = parser.getNodeName(childEl);
						String childValue;
						try {
							childValue = URLDecoder.decode(parser.getNodeValue(childEl), "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
							childValue = parser.getNodeValue(childEl);
						}
						map.put(childName, childValue);
					}
				}
				if (listArray.get(name) == null) {
					java.util.ArrayList<Map<String, Object>> list = new java.util.ArrayList<Map<String, Object>>();
					list.add(map);
					if(stringVariable.contains(name)){
						String value = parser.getNodeValue(el);
						listArray.put(name , value);
					}else{
						listArray.put(name , list);
					}
				} else {
					// Later entries with the same name are appended to the list made for the first
					// entry.
					@SuppressWarnings("unchecked")
					java.util.ArrayList<Map<String, Object>> list = (java.util.ArrayList<Map<String, Object>>)listArray.get(name);
					list.add(map);
				}
			}
		}
		
		return listArray;
	}
	
	/**
	 * Each listener setter only stores its reference. onPostExecute calls the listener for the
	 * route it picks without a null check, so any listener that the reply can reach must be set
	 * before execute().
	 */
	public void setTaskCompletedListener(TaskCompletedListener taskCompletedListener) {
		this.taskCompletedListener = taskCompletedListener;
	}
	public void setBase64CompletedListener(Base64CompletedListener base64CompletedListener) {
		this.base64CompletedListener = base64CompletedListener;
	}
	public void setTaskErrorListener(TaskErrorListener taskErrorListener) {
		this.taskErrorListener = taskErrorListener;
	}
	public void setIncomingActionListener(IncomingActionListener incomingActionListener) {
		this.incomingActionListener = incomingActionListener;
	}
	public void setSessionExpiredListener(SessionExpiredListener sessionExpiredListener) {
		this.sessionExpiredListener = sessionExpiredListener;
	}
	public void setConnectionErrorListener(ConnectionErrorListener connectionErrorListener) {
		this.connectionErrorListener = connectionErrorListener;
	}
	
	/**
	 * Must be called before execute(): the command is sent as the "command" part, decides whether
	 * session credentials are added, and chooses the route and parser in onPostExecute, which
	 * calls equals on it.
	 */
	public void setCommand(String command) {
		this.command = command;
	}
	
	/**
	 * setParams()
	 * @param fields pass an array of fields (keys)
	 * @param values pass an array of values
	 */
	public void setParams(String[] fields, String[] values) {
		this.fields = fields;
		this.values = values;
	}
}
