/*
 * Holds the fields of one SMS row as read from the platform's SMS provider, with a plain getter
 * and setter for each, and estimates the space one message takes. Setters store values as given,
 * without checks. getSmsSize is the only member that computes anything.
 */
package com.valtalix.mz.sms;

public class SMSMetaData {
	/**
	 * id and tid are filled by SmsReader from the _id and thread_id columns, parsed from their
	 * string values.
	 */
	public long getID()
	{
		return this.id;
	}
	public void setID(long id)
	{
		this.id = id;
	}
	
	public long getTID()
	{
		return this.tid;
	}
	public void setTID(long id)
	{
		this.tid = id;
	}
	
	public String getAddress()
	{
		return this.address;
	}
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	
	public String getPerson()
	{
		return this.person;
	}
	public void setPerson(String person)
	{
		this.person = person;
	}

	public long getDate()
	{
		return this.date;
	}
	public void setDate(long date)
	{
		this.date = date;
	}

	public long getDateSent()
	{
		return this.date_sent;
	}
	public void setDateSent(long tm)
	{
		this.date_sent = tm;
	}
	
	public int getProtocol()
	{
		return this.protocol;
	}
	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}
	
	/**
	 * Holds true when the provider's read column was non-zero, and false when it was zero or never
	 * set.
	 */
	public boolean getReadStatus()
	{
		return this.read;
	}
	public void setReadStatus(boolean status)
	{
		this.read = status;
	}

	public int getStatus()
	{
		return this.status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getType()
	{
		return this.type;
	}
	public void setType(int type)
	{
		this.type = type;
	}

	public int getRpp()
	{
		return this.rpp;
	}
	public void setRpp(int rpp)
	{
		this.rpp = rpp;
	}

	public String getBody()
	{
		return this.body;
	}
	public void setBody(String body)
	{
		this.body = body;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	public String getSubject()
	{
		return this.subject;
	}

	public String getServiceCenter()
	{
		return this.serviceCenter;
	}
	public void setServiceCenter(String convServiceCenter)
	{
		this.serviceCenter = convServiceCenter;
	}

	
	public boolean getLock()
	{
		return this.locked;
	}
	public void setLock(boolean lock)
	{
		this.locked = lock;
	}
	/**
	 * The callback number is kept as an int. SmsReader fills it with cursor.getInt on the
	 * callback_number column.
	 */
	public void setCallBack(int callback)
	{
		this.callback = callback;
	}
	public int getCallback()
	{
		return this.callback;
	}
	public int getReserved()
	{
		return this.reserved;
	}
	public void setReserved(int rev)
	{
		this.reserved = rev;
	}
	public void setpri(int cpri)
	{
		this.pri = cpri;
	}
	public int getPri()
	{
		return this.pri;
	}
	public String getlink()
	{
		return this.link_url;
	}
	public void setlink(String url)
	{
		this.link_url = url;
	}
	public int getErrCode()
	{
		return this.error_code;
	}
	public void setErrCode(int error)
	{
		this.error_code = error;
	}
	public int getSeen()
	{
		return this.seen;
	}
	public void setSeen(int seen)
	{
		this.seen = seen;
	}
	public int getDeletable()
	{
		return this.deleteable;
	}
	public void setDeletable(int delete)
	{
		this.deleteable = delete;
	}
	public int getHidden()
	{
		return this.hidden;
	}
	public void setHidden(int hidden)
	{
		this.hidden = hidden;
	}
	public int getGID()
	{
		return this.group_id;
	}
	public void setGID(int group)
	{
		this.group_id = group;
	}
	public int getGtype()
	{
		return this.group_type;
	}
	public void setGType(int gtype)
	{
		this.group_type = gtype;
	}

	public long getDeliveryDate()
	{
		return this.deliveryDate;
	}
	public void setDeliveryDate(long dldate)
	{
		this.deliveryDate = dldate;
	}
	public int getMsgId()
	{
		return this.msg_id;
	}
	public void setMsgId(int msgid)
	{
		this.msg_id = msgid;
	}
	
	public int getAID()
	{
		return this.app_id;
	}
	public void setAID(int aid)
	{
		this.app_id = aid;
	}
	
	public int getTeleService()
	{
		return this.teleService;
	}
	public void setTeleService(int tid)
	{
		this.teleService = tid;
	}
	
	public String getSource()
	{
		return this.source;
	}
	public void setSource(String source)
	{
		this.source = source;
	}
	
	/**
	 * Starts from a fixed base of 106 and adds the char length of each non-null text field: body,
	 * address, person, subject, service center and link. Null fields add nothing, and the numeric
	 * fields are counted only through the base. Example: body "Hello" and address "12345", with
	 * all other text null, gives 106 + 5 + 5 = 116. Lengths are UTF-16 chars, not encoded bytes.
	 */
	public long getSmsSize()
	{
		long size = 106;
		if(getBody() != null)	size+=getBody().length();
		
		if(getAddress() != null) size+=getAddress().length();
		
		if(getPerson() != null) size+=getPerson().length();
		
		if(getSubject() != null) size+=getSubject().length();
		
		if(getServiceCenter() != null) size+=getServiceCenter().length();
		
		if(getlink() != null) size+=getlink().length();
		
		return size;
		
	}

	/**
	 * The fields are package-private, so code in this package can reach them without the
	 * accessors. Until set, numbers stay 0, booleans false and strings null.
	 */
	String link_url;
	String address;
	String person;
	String body;
	String subject;
	String serviceCenter;
	String source;
	int msg_id;
	int app_id;
	boolean read;
	boolean locked;
	int hidden;
	int deleteable;
	int status;
	int group_id;
	int group_type;
	int callback;
	int reserved;
	int pri;
	int teleService;
	int error_code;
	int seen;
	long id;
	long tid;
	long date;
	long date_sent;
	long deliveryDate;
	int protocol;
	int type;
	int rpp;

	

}
