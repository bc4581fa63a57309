/*
 * Turns loosely typed key/value maps into filled model objects, with one static method per model
 * type. Each method creates an empty object and walks every map entry. It matches the key exactly,
 * case-sensitive, against a fixed set of names, converts the value from its toString() form and
 * calls the matching setter. Unknown keys are ignored, and absent keys leave the object's
 * defaults. Conversion errors are caught per entry and printed, so one bad field does not stop the
 * rest. The methods share no state and can be called in any order.
 */
package com.zalteno.util;

import com.zalteno.model.Announcement;
import com.zalteno.model.BankAccount;
import com.zalteno.model.Bonus;
import com.zalteno.model.BonusRanking;
import com.zalteno.model.Bulletin;
import com.zalteno.model.City;
import com.zalteno.model.Country;
import com.zalteno.model.County;
import com.zalteno.model.Currency;
import com.zalteno.model.Download;
import com.zalteno.model.Inbox;
import com.zalteno.model.InboxMessage;
import com.zalteno.model.Invoice;
import com.zalteno.model.InvoiceDetail;
import com.zalteno.model.Language;
import com.zalteno.model.News;
import com.zalteno.model.PackageDB;
import com.zalteno.model.PackageRedemption;
import com.zalteno.model.PaymentGateway;
import com.zalteno.model.Pin;
import com.zalteno.model.PinPurchase;
import com.zalteno.model.Portfolio;
import com.zalteno.model.PurchaseCreditsBTC;
import com.zalteno.model.State;
import com.zalteno.model.Transaction;
import com.zalteno.model.TreeNode;
import com.zalteno.model.Wallet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds only static methods and no fields. Each method reads the map it is given without changing
 * it and returns a newly built object.
 */
public class ProcessData {
	/**
	 * Builds a Wallet from a settings map. Most flag keys (isWallet, isAdjustable, isTransferable
	 * and the like) become true only for the exact text "1". A value of 1 or "1" gives true, while
	 * "true", "yes" or 1.0 (whose text is "1.0") give false. Numeric keys go through Double
	 * parsing, so "12.5" and "1e2" are accepted, but "" or "n/a" throw and leave that field unset.
	 */
	@SuppressWarnings("unchecked")
	public static Wallet processWalletData(Map<String, Object> map) {
        
        // A new wallet is made on each call, so fields whose keys are missing keep whatever the
        // Wallet constructor gives them.
        Wallet wallet = new Wallet();
        // A null map throws NullPointerException here at entrySet(), outside the try, so it
        // reaches the caller. Entries are visited in the map implementation's own order, which
        // decides the result wherever two keys write the same field.
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            // The try sits inside the loop, so a failed conversion skips only the current entry.
            // That covers NumberFormatException, the NullPointerException from a null value's
            // toString(), and ClassCastException on a nested map.
            try {
            	
				if(entry1.getKey().equals("isWallet")) {	
					// The value's text is compared rather than the object itself, so both an
					// Integer 1 and a String "1" count as true.
					if(entry1.getValue().toString().equals("1")) {
						wallet.setWallet(true);
					} else {
						wallet.setWallet(false);
					}	
				}
				else if(entry1.getKey().equals("walletDisplay")) {	
					wallet.setWalletDisplay(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("isAdjustable")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setAdjustable(true);
					} else {
						wallet.setAdjustable(false);
					}	
				}
				else if(entry1.getKey().equals("isTransferable")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setTransferable(true);
					} else {
						wallet.setTransferable(false);
					}	
				}
				else if(entry1.getKey().equals("convertToDisplay")) {	
					// a nested map shows up as "{item0=...}" in its string form
					if(entry1.getValue().toString().contains("item0=")) {
						// The string check only guesses that the value is a Map. A plain string
						// that happens to contain "item0=" fails this cast with
						// ClassCastException, which is caught below, and convertToDisplay is left
						// as it was.
						for (Map.Entry<String, Object> entry2 : ((Map<String, Object>)entry1.getValue()).entrySet()) {
							// Every nested value is handed to the setter in the nested map's
							// iteration order. With {item0=A, item1=B} visited in that order, the
							// setter receives A and then B.
							wallet.setConvertToDisplay(entry2.getValue().toString());
						}
					} else {
						// A plain, non-nested value is passed on as its text, unchanged.
						wallet.setConvertToDisplay(entry1.getValue().toString());
					}
				}
				else if(entry1.getKey().equals("balance")) {	
					// Double.valueOf accepts text such as "250.75" or "-3". An Integer 250 prints
					// as "250" and parses to 250.0.
					wallet.setBalance(Double.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("display")) {	
					// Both display and creditDisplay feed setCreditDisplay. When a map carries
					// both, the one visited later in the map's iteration order is the last value
					// set.
					wallet.setCreditDisplay(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("creditDisplay")) {	
					wallet.setCreditDisplay(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("isProductSetting")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setProductSetting(true);
					} else {
						wallet.setProductSetting(false);
					}	
				}
				
				else if(entry1.getKey().equals("name")) {	
					wallet.setName(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("showWithdrawalListing")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setShowWithdrawalListing(true);
					} else {
						wallet.setShowWithdrawalListing(false);
					}	
				}
				
				else if(entry1.getKey().equals("isWithdrawable")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setWithdrawable(true);
					} else {
						wallet.setWithdrawable(false);
					}	
				}
				else if(entry1.getKey().equals("isTradingWallet")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setTradingWallet(true);
					} else {
						wallet.setTradingWallet(false);
					}	
				}
				else if(entry1.getKey().equals("transferControl")) {	
					wallet.setTransferControl(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("walletColorCode")) {	
					wallet.setWalletColorCode(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("convertTo")) {	
					
					// Same nested-map handling as convertToDisplay: each inner value reaches
					// setConvertTo in turn, and a non-map string containing "item0=" is rejected
					// by the cast.
					if(entry1.getValue().toString().contains("item0=")) {
						for (Map.Entry<String, Object> entry2 : ((Map<String, Object>)entry1.getValue()).entrySet()) {
							wallet.setConvertTo(entry2.getValue().toString());
						}				
					} else {
						wallet.setConvertTo(entry1.getValue().toString());
					}
				}
				
				//creditType, maxCredit, minCredit, isPurchasable, showTopupListing,isTransferableToTrading 
				else if(entry1.getKey().equals("creditType")) {	
					wallet.setCreditType(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("maxCredit")) {	
					// parseDouble and valueOf accept the same text. A blank maxCredit throws
					// NumberFormatException, and maxCredit keeps its default.
					wallet.setMaxCredit(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("minCredit")) {	
					wallet.setMinCredit(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("isPurchasable")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setPurchaseable(true);
					} else {
						wallet.setPurchaseable(false);
					}	
				}
				else if(entry1.getKey().equals("showTopupListing")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setShowTopupListing(true);
					} else {
						wallet.setShowTopupListing(false);
					}	
				}
				else if(entry1.getKey().equals("isTransferableToTrading")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setTransferableToTrading(true);
					} else {
						wallet.setTransferableToTrading(false);
					}	
				}
				
				//top up by BTC
				else if(entry1.getKey().equals("isTopUpByBTC")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setTopUpByBTC(true);
					} else {
						wallet.setTopUpByBTC(false);
					}	
				}
				else if(entry1.getKey().equals("purchaseBTCListing")) {	
					if(entry1.getValue().toString().equals("1")) {
						wallet.setTopUpByBTCListing(true);
					} else {
						wallet.setTopUpByBTCListing(false);
					}	
				}
				
				//minPercentage
				else if(entry1.getKey().equals("minPercentage")) {	
					// Percentages are stored as parsed with no range check, so "150" gives 150.0
					// and "-5" gives -5.0.
					wallet.setMinPercentage(Double.parseDouble(entry1.getValue().toString()));
				}
				//maxPercentage
				else if(entry1.getKey().equals("maxPercentage")) {	
					wallet.setMaxPercentage(Double.parseDouble(entry1.getValue().toString()));
				}
				//adminFee
				else if(entry1.getKey().equals("adminFee")) {	
					// The adminFee key is written through setAdminCharges.
					wallet.setAdminCharges(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("isShowable")) {	
					// isShowable has no else branch, unlike the other flags. "1" sets true, and
					// any other value leaves showable at its default rather than forcing false.
					if(entry1.getValue().toString().equals("1")) {
						wallet.setShowable(true);
					} 
				}
				
			} catch (Exception e) {
				// The stack trace goes to standard error and the loop moves on to the next entry.
				// The caller gets no signal that a field was skipped.
				e.printStackTrace();;
			}
            
        }
        // Returned even when the map was empty or every entry failed, so callers receive a
        // default-filled Wallet rather than null.
        return wallet;
    }
	
	
	
	/**
	 * Builds an Announcement from ID, subject, content and createdOn, and skips all other keys. ID
	 * and createdOn must be whole-number text. A Double 1700000000.0 prints as "1.7E9", which
	 * Long.valueOf rejects, so that field stays unset.
	 */
	@SuppressWarnings("unchecked")
	public static Announcement processAnnouncementData(Map<String, Object> map) {
        
        // A new object is made on each call, so results built from separate maps never share
        // state.
        Announcement obj = new Announcement();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					// Long.valueOf accepts "42" and "-42" but not "42.0" or " 42". A rejected id
					// stays at its default.
					obj.setID(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("subject")) {	
					obj.setSubject(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("content")) {	
					obj.setContent(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("createdOn")) {	//createdOn
					// createdOn is stored through setTimestamp as a long, with no unit conversion
					// here.
					obj.setTimestamp(Long.valueOf(entry1.getValue().toString()));
				}
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a Portfolio and also fills the nested packageObj, profile and country objects it
	 * exposes as fields, so those must be non-null after construction. If one is null, each key
	 * routed to it throws NullPointerException and only that key is skipped.
	 */
	@SuppressWarnings("unchecked")
	public static Portfolio processPortfolioData(Map<String, Object> map) {
        
		Portfolio obj = new Portfolio();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("packageName")) {
					
					// packageName and packageDisplay both write packageObj's display, so when both
					// are present the value visited later in iteration order is the one that
					// remains.
					obj.packageObj.setDisplay(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("packagePrice")) {	
					obj.packageObj.setPrice(Double.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("bonusValue")) {	
					obj.packageObj.setBonusValue(Double.valueOf(entry1.getValue().toString()));
				}
				
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setTimestamp(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("code")) {	
					obj.setPinCode(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("referenceNo")) {	
					obj.setReferenceNum(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("creatorUsername")) {	
					obj.setCreator(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("registerMethod")) {	
					obj.setRegType(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("clientID")) {	
					// clientID, memberID and username fill the nested profile rather than the
					// portfolio itself. clientID must fit in an int, so "3000000000" throws and is
					// skipped.
					obj.profile.setID(Integer.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("packageID")) {	
					obj.packageObj.setID(Integer.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("memberID")) {	
					obj.profile.setMemberID(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("username")) {	
					obj.profile.setUsername(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("countryID")) {	
					// countryID and countryDisplay both go into the nested country object.
					obj.country.setID(Integer.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("belong")) {	
					obj.setBelong(Integer.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("tableReferenceID")) {	//tableReferenceID
					// belong and tableReferenceID are parsed as int, so decimal text such as "7.0"
					// is rejected.
					obj.setTableReferenceID(Integer.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("registerCredit")) {	
					// registerCredit is parsed as a double, so "100" becomes 100.0.
					obj.setRegisterCredit(Double.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("packageDisplay")) {	
					obj.packageObj.setDisplay(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("countryDisplay")) {	
					obj.country.setDisplay(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("endDate")) {	
					obj.setEndDate(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("portfolioStatus")) {	
					// portfolioStatus and status are separate fields, each filled only from its
					// own key.
					obj.setPortfolioStatus(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
					
				}
				else if(entry1.getKey().equals("subject")) {	
					obj.setSubject(entry1.getValue().toString());
					
				}
				
				//certificateNo
				else if(entry1.getKey().equals("certificateNo")) {	
					obj.setCertificateNo(entry1.getValue().toString());
					
				}
				// "-" means no rate
				else if(entry1.getKey().equals("bitCoinRate")) {
					if(!entry1.getValue().toString().equals("-")) {
						// Any text other than "-" goes to Double.valueOf, including an empty
						// string. An empty string throws, is caught, and leaves the rate at its
						// default rather than 0.00.
						obj.setbitCoinRate(Double.valueOf(entry1.getValue().toString()));
					} else {
						obj.setbitCoinRate(0.00);
					}
				}
				else if(entry1.getKey().equals("deductMaxCap")) {	
					// deductMaxCap is kept as text and not parsed as a number.
					obj.setdeductMaxCap(entry1.getValue().toString());
					
				}
				else if(entry1.getKey().equals("bitCoinCashReceived")) {
					// The bitCoinCashReceived key is stored through setbitCoinCashBalance.
					obj.setbitCoinCashBalance(Double.valueOf(entry1.getValue().toString()));
				}	
				else if(entry1.getKey().equals("bitCoinCandyReceived")) {
					obj.setbitCoinCandyReceived(Double.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("packageTotalBitcoinCash")) {
					obj.setpackageTotalBitcoinCash(Double.valueOf(entry1.getValue().toString()));
				}

				else if(entry1.getKey().equals("isShowAbleManage")) {	
					// The value is never read. The key alone turns the flag on, so "0" or even a
					// null value still sets it to true.
					obj.setToShowManage(true);
				}
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }

	/**
	 * Builds a Country. The four req* flags use Boolean.parseBoolean, unlike the "1" test in the
	 * Wallet builder. "true" or "TRUE" gives true, while "1" and "yes" give false. A null value
	 * throws at toString() and leaves the flag unset.
	 */
	@SuppressWarnings("unchecked")
	public static Country processCountryData(Map<String, Object> map) {
        
       Country obj = new Country();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					// Integer.parseInt rejects decimal text, so an ID that arrives as the Double
					// 12.0 ("12.0") is skipped and ID keeps its default.
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				
				//reqState, reqCity, reqCounty, reqPostCode, bankCount, langCode, creatorID, creatorUsername
				
				else if(entry1.getKey().equals("reqState")) {	
					obj.setReqState(Boolean.parseBoolean(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("reqCity")) {	
					obj.setReqCity(Boolean.parseBoolean(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("reqCounty")) {	
					obj.setReqCounty(Boolean.parseBoolean(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("reqPostcode")) {	
					// The map key is reqPostcode with a lower-case c, and it is matched exactly.
					obj.setReqPostCode(Boolean.parseBoolean(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("bankCount")) {	
					// bankCount must be int text such as "3". Values past 2147483647 are rejected.
					obj.setBankCount(Integer.parseInt(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("languageCode")) {	
					obj.setLanguageCode(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("creatorID")) {	
					obj.setCreatorID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("creatorUsername")) {	
					obj.setCreatorUsername(entry1.getValue().toString());
				}
							
				else if(entry1.getKey().equals("priority")) {	
					// priority is stored as parsed. No ordering is applied here.
					obj.setPriority(Integer.parseInt(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("display")) {	
					obj.setDisplay(entry1.getValue().toString());
				}
							
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a State from ID, countryID and name and ignores all other keys. Both ids must be
	 * whole numbers in int range.
	 */
	@SuppressWarnings("unchecked")
	public static State processStateData(Map<String, Object> map) {
        
       State obj = new State();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("countryID")) {	
					obj.setCountryID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}					
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a City from the ID, countryID and name keys, parsing both ids with Integer.parseInt.
	 */
	@SuppressWarnings("unchecked")
	public static City processCityData(Map<String, Object> map) {
        
       City obj = new City();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
					
				}
				else if(entry1.getKey().equals("countryID")) {	
					obj.setStateID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a County from the ID, countryID and name keys, parsing both ids with Integer.parseInt
	 * and ignoring everything else.
	 */
	@SuppressWarnings("unchecked")
	public static County processCountyData(Map<String, Object> map) {
        
       County obj = new County();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
		
				}
				else if(entry1.getKey().equals("countryID")) {	
					obj.setCityID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a News item. createdOn and attachmentID are parsed as long and the other ids as int,
	 * while subject, content, image and admin fields are kept as text.
	 */
	@SuppressWarnings("unchecked")
	public static News processNewsAnnouncement(Map<String, Object> map) {
        
		News obj = new News();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
		
				}
				else if(entry1.getKey().equals("newsID")) {	
					// newsID writes the same id as ID, so when a map has both, the key visited
					// later in the map's iteration order decides the final id.
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
		
				}
				else if(entry1.getKey().equals("subject")) {	
					obj.setSubject(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("content")) {	
					obj.setContent(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("creatorID")) {	
					obj.setCreatorID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn((Long.parseLong(entry1.getValue().toString())));
				}
				else if(entry1.getKey().equals("imageName")) {	
					obj.setImageName(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("imageData")) {	
					// imageData is stored as its string form, with no decoding here.
					obj.setImageData(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("adminData")) {	
					obj.setAdminData(entry1.getValue().toString());
				}
				
				//attachmentID, attachmentName
				else if(entry1.getKey().equals("attachmentID")) {	
					// attachmentID is parsed as a long, while the item's own ID and creatorID are
					// ints.
					obj.setAttachmentID(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("attachmentName")) {	
					obj.setAttachmentName(entry1.getValue().toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a Currency. The two rates pass through a double before becoming BigDecimal, so their
	 * text is first rounded to the nearest double.
	 */
	@SuppressWarnings("unchecked")
	public static Currency processCurrency(Map<String, Object> map) {
        
		Currency obj = new Currency();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("currencyCode")) {	
					// currencyCode is stored as text with no case change or validation.
					obj.setCurrencyCode(entry1.getValue().toString());
		
				}
				else if(entry1.getKey().equals("exchangeRate")) {	
					// BigDecimal.valueOf(double) uses the double's shortest string form. "1.10"
					// therefore becomes 1.1 with scale 1, losing the trailing zero, and very long
					// inputs lose digits past double precision.
					obj.setExchangeRate(BigDecimal.valueOf(Double.parseDouble(entry1.getValue().toString())));
				}
				
				else if(entry1.getKey().equals("buyRate")) {	
					obj.setBuyRate(BigDecimal.valueOf(Double.parseDouble(entry1.getValue().toString())));
				}
				
				else if(entry1.getKey().equals("countryDisplay")) {	
					// countryDisplay writes into the nested country object, which must exist after
					// construction.
					obj.country.setDisplay(entry1.getValue().toString());
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	
	
	/**
	 * Builds a PackageDB. Money-like values such as price, bonuses and rebates are parsed as
	 * double, counts and levels as int, and ID and notes as long. The three boolean keys accept
	 * only the text "1" as true.
	 */
	@SuppressWarnings("unchecked")
	public static PackageDB processPackageData(Map<String, Object> myMap) {
        
		PackageDB obj = new PackageDB();
        for (Map.Entry<String, Object> entry1 : myMap.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					// ID is parsed as a long here, while the Portfolio and Bonus builders pass
					// packageID to an int setter on their packageObj.
					obj.setID(Long.parseLong(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("display")) {	
					obj.setDisplay(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("code")) {	
					obj.setCode(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("priority")) {	
					// Integer.valueOf accepts the same text as Integer.parseInt, so "5" works and
					// "5.0" does not.
					obj.setPriority(Integer.valueOf(entry1.getValue().toString()));
				}
				
				//price, bonusValue,   businessCenter, productImage
				
				else if(entry1.getKey().equals("price")) {	
					obj.setPrice(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("bonusValue")) {	
					obj.setBonusValue(Double.parseDouble(entry1.getValue().toString()));
				}
					
				else if(entry1.getKey().equals("businessCenter")) {	
					obj.setBusinessCenter(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("productImage")) {	
					obj.setProductImage(entry1.getValue().toString());
				}
				
				//leveragePercentage, notes, sponsorBonus, pairingBonus, pairingBonusMaxCap, maxPlacementPassUpLevel
				
				else if(entry1.getKey().equals("leveragePercentage")) {	
					obj.setLeveragePercentage(Double.parseDouble(entry1.getValue().toString()));
				}				
				
				else if(entry1.getKey().equals("notes")) {	
					// notes is parsed with Long.parseLong, so only whole-number text is kept. Any
					// letters throw and the entry is skipped.
					obj.setNotes(Long.parseLong(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("sponsorBonus")) {	
					obj.setSponsorBonus(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("pairingBonus")) {	
					obj.setPairingBonus(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("pairingBonusMaxCap")) {	
					// pairingBonusMaxCap is parsed as an int, so a value such as "500.50" is
					// rejected and the cap keeps its default.
					obj.setPairingBonusMaxCap(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("maxPlacementPassUpLevel")) {	
					obj.setMaxPlacementPassUpLevel(Integer.parseInt(entry1.getValue().toString()));
				}
				
				//Rebate
				
				else if(entry1.getKey().equals("rebateBonus")) {	
					obj.setRebateBonus(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("rebateAmount")) {	
					obj.setRebateAmount(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("maxRebate")) {	
					obj.setMaxRebate(Double.parseDouble(entry1.getValue().toString()));
				}
				
				
				else if(entry1.getKey().equals("maxMatchingLevel")) {	
					obj.setMaxMatchingLevel(Integer.parseInt(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("matchingBonus")) {	
					obj.setMatchingBonus(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("dragonLaneLevel")) {	
					// Levels such as dragonLaneLevel are ints, while their bonuses are doubles.
					obj.setDragonLaneLevel(Integer.parseInt(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("dragonLaneBonus")) {	
					obj.setDragonLaneBonus(Double.parseDouble(entry1.getValue().toString()));
				}
				
				//Water Bucket
				else if(entry1.getKey().equals("waterBucketBonus")) {	
					obj.setWaterBucketBonus(Double.parseDouble(entry1.getValue().toString()));
				}
								
				else if(entry1.getKey().equals("interestBonus")) {	
					obj.setInterestBonus(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("specialNonBVPromotion")) {
					// The ternary yields true only for "1". "0", "true" and "" all give false.
					obj.setSpecialNonBVPromotion((entry1.getValue().toString().equals("1") ? true : false));
				}
				
				else if(entry1.getKey().equals("specialNonBVNewPackage")) {
					obj.setSpecialNonBVNewPackage((entry1.getValue().toString().equals("1") ? true : false));
				}
				else if(entry1.getKey().equals("goldmineBonus")) {
					obj.setGoldmineBonus(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("goldmineBonusLevel")) {
					
					obj.setGoldmineBonusLevel(Integer.parseInt(entry1.getValue().toString()));
				}	
				
				else if(entry1.getKey().equals("SpecialBonus")) {
					// This key starts with a capital S and is matched exactly, so a map keyed
					// "specialBonus" leaves the flag untouched.
					obj.setSpecialBonus((entry1.getValue().toString().equals("1") ? true : false));
				}	
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	
	/**
	 * Builds a Bonus and fills its nested profile and packageObj from clientID, username, name,
	 * packageID and packageDisplay, so those nested objects must exist after construction.
	 * bonusDate is kept as text, while createdOn is parsed as a long.
	 */
	@SuppressWarnings("unchecked")
	public static Bonus processBonusData(Map<String, Object> myMap) {
        
		Bonus obj = new Bonus();
        for (Map.Entry<String, Object> entry1 : myMap.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.parseLong(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("clientID")) {	
					// clientID and packageID go to int setters, so values past 2147483647 throw
					// and are skipped.
					obj.profile.setID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("username")) {	
					obj.profile.setUsername(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("name")) {	
					obj.profile.setName(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("packageID")) {	
					// packageID writes the nested packageObj's id, not a field on the Bonus
					// itself.
					obj.packageObj.setID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("percentage")) {	
					obj.setPercentage(Double.parseDouble(entry1.getValue().toString()));
				}
				
				
				
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(Long.parseLong(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("bonusDate")) {	
					// bonusDate keeps the raw text, and no date parsing happens here.
					obj.setBonusDate(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("batchID")) {	
					obj.setBatchID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("amount")) {	
					obj.setAmount(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("packageDisplay")) {	
					obj.packageObj.setDisplay(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("businessCenter")) {	
					obj.setBusinessCenter(Integer.parseInt(entry1.getValue().toString()));
				}
				
									
				else if(entry1.getKey().equals("cfPosition1")) {	
					// The cf/rm position amounts and pairingAmount are parsed as doubles, with no
					// sign or range check.
					obj.setCfPosition1(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("cfPosition2")) {	
					obj.setCfPosition2(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("rmPosition1")) {	
					obj.setRmPosition1(Double.parseDouble(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("rmPosition2")) {	
					obj.setRmPosition2(Double.parseDouble(entry1.getValue().toString()));
				}					
				else if(entry1.getKey().equals("pairingAmount")) {	
					obj.setPairingAmount(Double.parseDouble(entry1.getValue().toString()));
				}
					
				else if(entry1.getKey().equals("calculatedAmount")) {	
					// calculatedAmount is read from the map as given. It is not derived from
					// percentage and amount here.
					obj.setCalculatedAmount(Double.parseDouble(entry1.getValue().toString()));
				}
				
				//fromID; fromUsername; fromName; 
				
				else if(entry1.getKey().equals("fromID")) {	
					// The from* keys are stored flat on the Bonus itself, not in the nested
					// profile or packageObj. fromID and fromPackageID are longs.
					obj.setFromID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("fromUsername")) {	
					obj.setFromUsername(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("fromName")) {	
					obj.setFromName(entry1.getValue().toString());
				}
				
				//fromPackageID; fromPackageDisplay; fromAmount;
				
				else if(entry1.getKey().equals("fromPackageID")) {	
					obj.setFromPackageID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("fromPackageDisplay")) {	
					obj.setFromPackageDisplay(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("fromAmount")) {	
					obj.setFromAmount(Double.parseDouble(entry1.getValue().toString()));
				}
				
				
				
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds an Inbox thread. msg goes into the nested inboxMessage object and name, memberID and
	 * username into the nested profile, so both must exist after construction.
	 */
	@SuppressWarnings("unchecked")
	public static Inbox processInboxData(Map<String, Object> myMap) {
        
		Inbox obj = new Inbox();
        for (Map.Entry<String, Object> entry1 : myMap.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.parseLong(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("msg")) {	
					obj.inboxMessage.setMessage(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("ticketNo")) {	
					// ticketNo is parsed as a long, so a ticket number containing letters throws
					// and is skipped.
					obj.setTicketNo(Long.parseLong(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("subject")) {	
					obj.setSubject(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("updatedOn")) {	
					obj.setUpdatedOn(Long.valueOf(entry1.getValue().toString()));
				}
				
				
				//creatorID; creatorUsername; memberUnread;
				else if(entry1.getKey().equals("creatorID")) {	
					obj.setCreatorID(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("creatorUsername")) {	
					obj.setCreatorUsername(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("memberUnread")) {	
					// memberUnread is stored through setUnreadMessage and must be int text such as
					// "3".
					obj.setUnreadMessage(Integer.parseInt(entry1.getValue().toString()));
				}
				
				//member
				else if(entry1.getKey().equals("name")) {	
					obj.profile.setName(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("memberID")) {	
					obj.profile.setMemberID(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("username")) {	
					obj.profile.setUsername(entry1.getValue().toString());
				}
				
				
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }

	
	/**
	 * Builds a single InboxMessage from ID, msg, name, senderID and the two timestamps. Each id
	 * and timestamp is parsed as a long.
	 */
	@SuppressWarnings("unchecked")
	public static InboxMessage processInboxMessageData (Map<String, Object> myMap) {
        
		InboxMessage obj = new InboxMessage();
        for (Map.Entry<String, Object> entry1 : myMap.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.parseLong(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("msg")) {	
					obj.setMessage(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("senderID")) {	
					obj.setSenderID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("updatedOn")) {	
					obj.setUpdatedOn(Long.parseLong(entry1.getValue().toString()));
				}
				
				
				
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	
	
	/**
	 * Builds a Transaction from a wide set of keys. Amounts, balances and rates are parsed as
	 * doubles, and ids as long except toID, which must fit in an int. Dates, names, bank details
	 * and remarks are kept as text.
	 */
	@SuppressWarnings("unchecked")
	public static Transaction processTransactionData(Map<String, Object> map) {
        
		Transaction obj = new Transaction();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.parseLong(entry1.getValue().toString()));
		
				}
				else if(entry1.getKey().equals("subject")) {	
					obj.setSubject(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("belong")) {	
					// belong is parsed as a long here, while the Portfolio builder parses its
					// belong as an int.
					obj.setBelong(Long.parseLong(entry1.getValue().toString()));

				}
				
				
				else if(entry1.getKey().equals("fromID")) {	
					obj.setFromID(Long.parseLong(entry1.getValue().toString()));

				}
				else if(entry1.getKey().equals("toID")) {	
					// toID goes through Integer.parseInt, so an id above 2147483647 is rejected
					// even though fromID accepts it.
					obj.setToID(Integer.parseInt(entry1.getValue().toString()));

				}
				//amount; creatorID; creatorUsername; creatorType; remark;
				else if(entry1.getKey().equals("amount")) {	
					obj.setAmount(Double.parseDouble(entry1.getValue().toString()));

				}
				
				else if(entry1.getKey().equals("creatorID")) {	
					obj.setCreatorID(Long.parseLong(entry1.getValue().toString()));

				}
				else if(entry1.getKey().equals("creatorUerName")) {	
					obj.setCreatorUsername(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("creatorType")) {	
					obj.setCreatorType(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("remark")) {	
					obj.setRemark(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("refClientID")) {	
					obj.setRefClientID(Long.parseLong(entry1.getValue().toString()));

				}
				else if(entry1.getKey().equals("refClientUsername")) {	
					obj.setRefClientUsername(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("transactionDateTime")) {	
					// transactionDateTime and approveOn are kept as text, whereas createdOn is
					// parsed as a long.
					obj.setTransactionDateTime(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("remark_display")) {	
					obj.setRemarkDisplay(entry1.getValue().toString());

				}
				
				//updateBy, debit, credit, balance
				else if(entry1.getKey().equals("updateBy")) {	
					obj.setUpdateBy(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("debit")) {	
					// debit, credit and balance are read independently. balance is not
					// recalculated from debit and credit here.
					obj.setDebit(Double.parseDouble(entry1.getValue().toString()));

				}
				else if(entry1.getKey().equals("credit")) {	
					obj.setCredit(Double.parseDouble(entry1.getValue().toString()));

				}
				else if(entry1.getKey().equals("balance")) {	
					obj.setBalance(Double.parseDouble(entry1.getValue().toString()));

				}
				
				//clientID
				
				else if(entry1.getKey().equals("clientID")) {	
					// clientID is parsed as a long, so a value such as "42.0" is rejected and left
					// unset.
					obj.setClientID(Long.parseLong(entry1.getValue().toString()));

				}
				
				//status; updaterID; updaterUsername; bankID; accountNo; accountHolder; receivableAmount;
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("updaterID")) {	
					obj.setUpdaterID(Long.parseLong(entry1.getValue().toString()));

				}
				
				else if(entry1.getKey().equals("updaterUsername")) {	
					obj.setUpdaterUsername(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("bankID")) {	
					obj.setBankID(Long.parseLong(entry1.getValue().toString()));

				}
				
				else if(entry1.getKey().equals("accountNo")) {	
					obj.setAccountNo(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("accountHolder")) {	
					obj.setAccountHolderName(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("receivableAmount")) {	
					// receivableAmount, charges, currencyRate and convertedAmount are stored as
					// parsed. No relation between them is checked or computed here.
					obj.setReceivableAmount(Double.parseDouble(entry1.getValue().toString()));

				}
				//charges, approveOn, currencyRate, convertedAmount
				
				else if(entry1.getKey().equals("charges")) {	
					obj.setCharges(Double.parseDouble(entry1.getValue().toString()));

				}
				else if(entry1.getKey().equals("approveOn")) {	
					obj.setApproveOn(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("currencyRate")) {	
					obj.setCurrencyRate(Double.parseDouble(entry1.getValue().toString()));

				}
				
				else if(entry1.getKey().equals("convertedAmount")) {	
					obj.setConvertedAmount(Double.parseDouble(entry1.getValue().toString()));

				}

				
				//province, branch, memberID (string), username, name, countryID, 
				else if(entry1.getKey().equals("province")) {	
					obj.setProvince(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("branch")) {	
					obj.setBranch(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("memberID")) {	
					obj.setMemberID(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("username")) {	
					obj.setUsername(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("countryID")) {	
					obj.setCountryID(Long.parseLong(entry1.getValue().toString()));

				}
				else if(entry1.getKey().equals("countryID")) {	
					obj.setCountryID(Long.parseLong(entry1.getValue().toString()));

				}
				//bankName, bankLanguageCode, countryName
				else if(entry1.getKey().equals("bankName")) {	
					obj.setBankName(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("bankLanguageCode")) {	
					obj.setBankLanguageCode(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("countryName")) {	
					obj.setCountryName(entry1.getValue().toString());

				}
				
				//bitcoinAddress
				else if(entry1.getKey().equals("bitcoinAddress")) {	
					// bitcoinAddress is stored as text with no format check.
					obj.setBitcoinAddress(entry1.getValue().toString());

				}
				else if(entry1.getKey().equals("remark")) {	
					obj.setRemark(entry1.getValue().toString());

				}
				
			
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a PaymentGateway record. username, currency, status and referenceNo are kept as text,
	 * the three money values are parsed as doubles, and createdOn as a long.
	 */
	@SuppressWarnings("unchecked")
	public static PaymentGateway processPaymentGatewayData(Map<String, Object> map) {
        
		PaymentGateway obj = new PaymentGateway();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("username")) {	
					obj.setUsername(entry1.getValue().toString());	
				}
				else if(entry1.getKey().equals("currency")) {	
					obj.setCurrency(entry1.getValue().toString());
				}
				
				//currencyRate, amount, convertedAmount, status, referenceNo, createdOn, 
				else if(entry1.getKey().equals("currencyRate")) {	
					// Each value is parsed on its own. convertedAmount is read from the map, not
					// derived from amount times currencyRate.
					obj.setCurrencyRate(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("amount")) {	
					obj.setAmount(Double.parseDouble(entry1.getValue().toString()));
				}
				
				
				else if(entry1.getKey().equals("convertedAmount")) {	
					obj.setConvertedAmount(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("referenceNo")) {	
					obj.setReferenceNo(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(Long.parseLong(entry1.getValue().toString()));
				}
				
								
				
			} catch (Exception e) {
				// Same per-entry catch as the other builders: the entry is skipped and the trace
				// printed.
				e.printStackTrace();
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds an Invoice. invoiceNo, clientID and belong are parsed as longs and totalAmount as a
	 * double. createdOn, name, username, creditType and walletDisplay stay as text.
	 */
	@SuppressWarnings("unchecked")
	public static Invoice processInvoiceData(Map<String, Object> map) {
        
		Invoice obj = new Invoice();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.parseLong(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("invoiceNo")) {	
					// Long.parseLong keeps only the numeric value, so "000123" becomes 123 and
					// leading zeros are lost. Letters make it throw.
					obj.setInvoiceNo(Long.parseLong(entry1.getValue().toString()));
				}
				
				//totalAmount; createdOn; name; username; clientID; belong;
				else if(entry1.getKey().equals("totalAmount")) {	
					obj.setTotalAmount(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					// createdOn stays as the raw text, unlike the long timestamps in most other
					// builders.
					obj.setCreatedOn(entry1.getValue().toString());
				}
				
				
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("username")) {	
					obj.setUsername(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("clientID")) {	
					obj.setClientID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("belong")) {	
					obj.setBelong(Long.parseLong(entry1.getValue().toString()));
				}
				
				//creditType; walletDisplay
				else if(entry1.getKey().equals("creditType")) {	
					obj.setCreditType(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("walletDisplay")) {	
					obj.setWalletDisplay(entry1.getValue().toString());
				}
								
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a Pin. Besides copying fields directly, it sets a contract length from two different
	 * keys, pinType and packageName. The value left at the end therefore depends on which of those
	 * the map visits last.
	 */
	@SuppressWarnings("unchecked")
	public static Pin processPinData(Map<String, Object> map) {
        
		Pin obj = new Pin();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.parseLong(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("productID")) {	
					obj.setProductID(Long.parseLong(entry1.getValue().toString()));
				}
				
				//code, status, createdOn, buyerID, buyOn, usedOn, clientID, belong, price, bonusValue
				else if(entry1.getKey().equals("code")) {	
					obj.setCode(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				
				
				else if(entry1.getKey().equals("createdOn")) {	
					// createdOn is kept as text here, while buyOn and usedOn are parsed as long.
					obj.setCreatedOn(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("buyerID")) {	
					obj.setBuyerID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("buyOn")) {	
					obj.setBuyOn(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("usedOn")) {	
					obj.setUsedOn(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("clientID")) {	
					obj.setClientID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("belong")) {	
					obj.setBelong(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("price")) {	
					obj.setPrice(Double.parseDouble(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("bonusValue")) {	
					obj.setBonusValue(Double.parseDouble(entry1.getValue().toString()));
				}
				
				// pinType, statusDisplay, packageName, packageDisplay, buyerMemberID, placeMemberID,
				//buyerMemberName, placeMemberName, receiverMemberID, receiverMemberName, ownerMemberID,ownerMemberName
				
				else if(entry1.getKey().equals("pinType")) {	
					obj.setPinType(entry1.getValue().toString());
					// special maps to "-" and promotion to "10". Any other pinType leaves the
					// contract length as it was, which may already have been set from packageName.
					if(entry1.getValue().toString().equals("special"))
						obj.setContractLength("-");
					else if(entry1.getValue().toString().equals("promotion"))
						obj.setContractLength("10");
				}
				
				else if(entry1.getKey().equals("statusDisplay")) {	
					obj.setStatusDisplay(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("packageName")) {	
					// The name is stored before the split, so it survives a failure. "PKG-12-A"
					// yields contract length "12", while a name without "-" throws
					// ArrayIndexOutOfBoundsException after setPackageName has already run.
					obj.setPackageName(entry1.getValue().toString());
					// contract length is the part after the first "-" of the package name
					obj.setContractLength(entry1.getValue().toString().split("-")[1]);
				}
				
				else if(entry1.getKey().equals("packageDisplay")) {	
					obj.setPackageDisplay(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("buyerMemberID")) {	
					obj.setBuyerMemberID(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("placeMemberID")) {	
					obj.setPlaceMemberID(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("buyerMemberName")) {	
					obj.setBuyerMemberName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("placeMemberName")) {	
					obj.setPlaceMemberName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("receiverMemberID")) {	
					obj.setReceiverMemberID(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("receiverMemberName")) {	
					obj.setReceiverMemberName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("ownerMemberID")) {	
					obj.setOwnerMemberID(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("ownerMemberName")) {	
					obj.setOwnerMemberName(entry1.getValue().toString());
				}
				
								
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a TreeNode for one member. The ID key becomes the client id, package becomes the
	 * package name, and the _1 and _2 placement totals become the left and right counts. depth is
	 * stored through setDept.
	 */
	@SuppressWarnings("unchecked")
	public static TreeNode processTreeNodeData(Map<String, Object> map) {
        
		TreeNode obj = new TreeNode();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setClientID(Long.valueOf(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("username")) {	
					obj.setUsername(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("name")) {	
					obj.setName(entry1.getValue().toString());
				}
				
				//memberID, createdOn, packageName, placementCFL, placementCFR, placementL, placementR, position, dept
				
				else if(entry1.getKey().equals("memberID")) {	
					obj.setMemberID(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("package")) {	
					obj.setPackageName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("placementCFTotal_1")) {	
					// placementCFTotal_1 goes to the CFL field and _2 to CFR. The plain
					// placementTotal_1 and _2 keys below fill L and R, and all four are parsed as
					// long.
					obj.setPlacementCFL(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("placementCFTotal_2")) {	
					obj.setPlacementCFR(Long.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("placementTotal_1")) {	
					obj.setPlacementL(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("placementTotal_2")) {	
					obj.setPlacementR(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("position")) {	
					// position and depth must be int text, so "1" and "0" work but "1.0" does not.
					obj.setPosition(Integer.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("depth")) {	
					obj.setDept(Integer.valueOf(entry1.getValue().toString()));
				}
				
								
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Reads only the setting key into the Language name and ignores every other key. An empty map
	 * returns a Language with no name set.
	 */
	@SuppressWarnings("unchecked")
	public static Language processLanguageData(Map<String, Object> map) {
        
		Language obj = new Language();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("setting")) {	
					// The value is copied as its string form, so a nested map would be stored as
					// its "{k=v}" text.
					obj.setName(entry1.getValue().toString());		
				}
												
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a BankAccount. ID is an int, while clientID, bankID and countryID are longs.
	 * createdOn and the account details stay as text.
	 */
	@SuppressWarnings("unchecked")
	public static BankAccount processBankAccountData(Map<String, Object> map) {
        
		BankAccount obj = new BankAccount();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
		
				}
				
				else if(entry1.getKey().equals("clientID")) {	
					obj.setClientID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("clientUsername")) {	
					obj.setClientUsername(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("bankID")) {	
					obj.setBankID(Long.parseLong(entry1.getValue().toString()));
		
				}
				
				//accountNo, accountHolder, swiftCode, createdOn, status
				
				else if(entry1.getKey().equals("accountNo")) {	
					obj.setAccountNo(entry1.getValue().toString());
		
				}
				
				else if(entry1.getKey().equals("accountHolder")) {	
					obj.setAccountHolder(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("swiftCode")) {	
					obj.setSwiftCode(entry1.getValue().toString());
		
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(entry1.getValue().toString());
				}
				
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("province")) {	
					obj.setProvince(entry1.getValue().toString());
				}
				
				
				else if(entry1.getKey().equals("branch")) {	
					obj.setBranch(entry1.getValue().toString());
				}
				
				
				else if(entry1.getKey().equals("bankName") || entry1.getKey().equals("name")) {	
					// bankName and name both set the bank name, so if both occur, the one visited
					// later in the map's iteration order is kept.
					obj.setBankName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("languageCode")) {	
					obj.setLanguageCode(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("countryID")) {	
					obj.setCountryID(Long.parseLong(entry1.getValue().toString()));
				}
				
				
				
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a PinPurchase from packageID as a Long, amount as an Integer, unitPrice as a Double,
	 * packageName as text, and a list of pin codes gathered from a nested map.
	 */
	@SuppressWarnings("unchecked")
	public static PinPurchase  processPinPurchaseData(Map<String, Object> map) {
        
		PinPurchase obj = new PinPurchase ();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("packageID")) {	
					obj.setPackageID(Long.valueOf(entry1.getValue().toString()));
		
				}
				
				else if(entry1.getKey().equals("amount")) {	
					// amount must be whole-number text: "5" works, while "5.0" is rejected and
					// left unset.
					obj.setAmount(Integer.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("unitPrice")) {	
					obj.setUnitPrice(Double.valueOf(entry1.getValue().toString()));
				}
				
				//packageName, pinCode
				
				else if(entry1.getKey().equals("packageName")) {	
					obj.setPackageName(entry1.getValue().toString());
		
				}
				
				else if(entry1.getKey().equals("pinCode")) {	
					// A new list is built for each pinCode entry and passed to setPinCode only
					// after the whole nested map has been read.
					ArrayList<String> arrlist = new ArrayList<String>();
					// The cast needs the value to be a Map. A string or list throws
					// ClassCastException, the catch skips it, and no pin codes are set. Codes are
					// added in the nested map's iteration order, and an empty nested map yields an
					// empty list.
					for (Map.Entry<String, Object> entry2 : ((Map<String, Object>)entry1.getValue()).entrySet()) {
						arrlist.add(entry2.getValue().toString());
					} obj.setPinCode(arrlist);
				}
				
                
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds one InvoiceDetail line. Both totalAmount and amount feed setTotalAmount, so when both
	 * are present, the value visited later in iteration order is the one left.
	 */
	@SuppressWarnings("unchecked")
	public static InvoiceDetail processInvoiceList(Map<String, Object> map) {
        
		InvoiceDetail obj = new InvoiceDetail();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("invoiceID")) {	
					obj.setInvoiceID(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("productID")) {	
					obj.setProductID(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("unitBV")) {	
					obj.setUnitBV(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("quantity")) {	
					// quantity is parsed as an Integer and the unit and total values as Doubles.
					// totalPrice and totalBV are read as given, not computed from quantity times
					// the unit values.
					obj.setQuantity(Integer.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("data")) {	
					obj.setData(entry1.getValue().toString());
				}

				else if(entry1.getKey().equals("productName")) {	
					obj.setProductName(entry1.getValue().toString());
				}
				
				//unitPrice, totalBV, totalPrice, productDisplay, productCode,
				//totalAmount, createdOn, creditType, walletDisplay, amount
				
				else if(entry1.getKey().equals("unitPrice")) {	
					obj.setUnitPrice(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("totalBV")) {	
					obj.setTotalBV(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("totalPrice")) {	
					obj.setTotalPrice(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("productDisplay")) {	
					obj.setProductDisplay(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("productCode")) {	
					obj.setProductCode(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("totalAmount")) {	
					obj.setTotalAmount(Double.valueOf(entry1.getValue().toString()));

				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					// createdOn is kept as text here, not parsed as a timestamp.
					obj.setCreatedOn(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("creditType")) {	
					obj.setCreditType(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("walletDisplay")) {	
					obj.setWalletDisplay(entry1.getValue().toString());

				}
				
				else if(entry1.getKey().equals("amount")) {	
					obj.setTotalAmount(Double.valueOf(entry1.getValue().toString()));
				}							
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a PackageRedemption. adminFee and charges write the same field, so the key visited
	 * later wins. Amounts are stored as parsed, without checking that receivableAmount or
	 * actualAmount match the other figures.
	 */
	@SuppressWarnings("unchecked")
	public static PackageRedemption processPackageRedemptionData(Map<String, Object> map) {
        
		PackageRedemption obj = new PackageRedemption();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("packageDisplay")) {	
					obj.setPackageDisplay(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("currentBonusValue")) {	
					obj.setCurrentBonusValue(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("adminFee") || entry1.getKey().equals("charges")) {	
					obj.setAdminFee(Double.valueOf(entry1.getValue().toString()));
		
				}
				
				else if(entry1.getKey().equals("receivableAmount")) {	
					obj.setReceivableAmount(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					// createdOn is parsed as a long, so decimal or date-formatted text is
					// rejected.
					obj.setCreatedOn(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("unitPrice")) {	
					obj.setUnitPrice(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("packageName")) {	
					obj.setPackageName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("packagePrice")) {	
					obj.setPackagePrice(Double.valueOf(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("registerMethod")) {	
					obj.setRegisterMethod(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("grandTotalBV")) {	
					obj.setGrandTotalBV(Double.valueOf(entry1.getValue().toString()));
				}				
												
				//amount, countryName, currencyRate, actualAmount, accountHolder, 
				//bankName, province, branch, accountNo, status, remark
				
				else if(entry1.getKey().equals("amount")) {	
					obj.setAmount(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("countryName")) {	
					obj.setCountryName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("currencyRate")) {	
					obj.setCurrencyRate(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("actualAmount")) {	
					obj.setActualAmount(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("accountHolder")) {	
					obj.setAccountHolder(entry1.getValue().toString());
				}
				
				
				else if(entry1.getKey().equals("bankName")) {	
					obj.setBankName(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("province")) {	
					obj.setProvince(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("branch")) {	
					obj.setBranch(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("accountNo")) {	
					obj.setAccountNo(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("remark")) {	
					obj.setRemark(entry1.getValue().toString());
				}
				
												
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
		

	/**
	 * Builds one ranking row. ranking is parsed as an int and amount as a double, while memberID,
	 * country and incentive stay as text.
	 */
	@SuppressWarnings("unchecked")
	public static BonusRanking processBonusRankingData(Map<String, Object> map) {
        
		BonusRanking obj = new BonusRanking();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ranking")) {	
					// ranking must be int text: "1" works, while "1st" is rejected and ranking
					// keeps its default.
					obj.setRanking(Integer.parseInt(entry1.getValue().toString()));
		
				}
				
				else if(entry1.getKey().equals("memberID")) {	
					obj.setMemberID(entry1.getValue().toString());
		
				}
				else if(entry1.getKey().equals("country")) {	
					obj.setCountry(entry1.getValue().toString());
		
				}
				else if(entry1.getKey().equals("amount")) {	
					obj.setAmount(Double.parseDouble(entry1.getValue().toString()));
		
				}
				else if(entry1.getKey().equals("incentive")) {	
					// incentive is kept as text and not parsed as a number.
					obj.setIncentive(entry1.getValue().toString());
		
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a PurchaseCreditsBTC request. The amounts and btc price are doubles, ids and
	 * timestamps are longs, and status, remark, updater name and image name are text.
	 */
	@SuppressWarnings("unchecked")

	public static PurchaseCreditsBTC processPurchaseCreditsBTCData(Map<String, Object> map) {
        
		PurchaseCreditsBTC obj = new PurchaseCreditsBTC();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					obj.setID(Long.parseLong(entry1.getValue().toString()));
		
				}
				
				else if(entry1.getKey().equals("clientID")) {	
					obj.setClientID(Long.valueOf(entry1.getValue().toString()));	
				}
				else if(entry1.getKey().equals("amount")) {	
					obj.setAmount(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("btcPrice")) {	
					obj.setBtcPrice(Double.valueOf(entry1.getValue().toString()));
				}
				//paymentBTC, status, remark, createdOn, approvedOn, updaterID, updaterUsername, imageID, imageName
				else if(entry1.getKey().equals("paymentBTC")) {	
					// paymentBTC is read from the map, not derived from amount and btcPrice here.
					obj.setPaymentBTC(Double.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("remark")) {	
					obj.setRemark(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("createdOn")) {	
					obj.setCreatedOn(Long.parseLong(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("approvedOn")) {	

					// approvedOn is parsed as a long, so an empty approvedOn throws
					// NumberFormatException and leaves the field at its default.
					obj.setApprovedOn(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("updaterID")) {	

					obj.setUpdaterID(Long.parseLong(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("updaterUsername")) {	
					obj.setUpdaterUsername(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("imageID")) {	
					obj.setImageID(Long.parseLong(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("imageName")) {	
					obj.setImageName(entry1.getValue().toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a Download from subject, content and the attachment id and name. No ID key is read,
	 * and attachmentID must be whole-number text for Long.valueOf.
	 */
	@SuppressWarnings("unchecked")
	public static Download processDownloadData(Map<String, Object> map) {
        
       Download obj = new Download();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				
				if(entry1.getKey().equals("subject")) {	
					obj.setSubject(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("content")) {	
					obj.setContent(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("attachmentID")) {	
					obj.setAttachmentID(Long.valueOf(entry1.getValue().toString()));
				}
				
				else if(entry1.getKey().equals("attachmentName")) {	
					obj.setAttachmentName(entry1.getValue().toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
	
	/**
	 * Builds a Bulletin from the same keys as the News builder, minus imageData and the attachment
	 * keys. ID and newsID both write the id, and the one visited later wins.
	 */
	@SuppressWarnings("unchecked")
	public static Bulletin processBulletinAnnouncement(Map<String, Object> map) {
        
		Bulletin obj = new Bulletin();
        for (Map.Entry<String, Object> entry1 : map.entrySet()) {
           
            try {
            	
				if(entry1.getKey().equals("ID")) {	
					// Integer.parseInt limits the id to 2147483647, so larger ids are rejected and
					// the id keeps its default.
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
		
				}
				else if(entry1.getKey().equals("newsID")) {	
					obj.setID(Integer.parseInt(entry1.getValue().toString()));
		
				}
				else if(entry1.getKey().equals("subject")) {	
					obj.setSubject(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("content")) {	
					obj.setContent(entry1.getValue().toString());
				}
				
				else if(entry1.getKey().equals("status")) {	
					obj.setStatus(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("creatorID")) {	
					obj.setCreatorID(Integer.parseInt(entry1.getValue().toString()));
				}
				else if(entry1.getKey().equals("createdOn")) {	
					// createdOn is parsed as a long, while creatorID above is parsed as an int.
					obj.setCreatedOn((Long.parseLong(entry1.getValue().toString())));
				}
				else if(entry1.getKey().equals("imageName")) {	
					obj.setImageName(entry1.getValue().toString());
				}
				else if(entry1.getKey().equals("adminData")) {	
					obj.setAdminData(entry1.getValue().toString());
				}
				
			} catch (Exception e) {
				e.printStackTrace();;
			}
            
        }
        return obj;
    }
}
