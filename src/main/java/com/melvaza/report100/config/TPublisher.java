package com.melvaza.report100.config;

/**
 * State for keeping track of event reporting configuration publishers.
 */
public class   TPublisher extends TNamedObject
{
  //===================================================
  //Private Data
  //---------------------------------------------------
  private String fTopic;
  private int  fRetries;
  private int  fWaitTime;

  //===================================================
  //Constructors
  //---------------------------------------------------
  public TPublisher()
  {
    // Both constructors set the defaults, and the no-args one leaves the topic null.
    fRetries = TEventReportingConfig.kDefaultNumRetries;
    fWaitTime = TEventReportingConfig.kDefaultWaitTime;
  } //end Constructor

  public TPublisher(String name, String topic)
  {
    super(name);
    // The topic is expanded against system properties when set, so the stored and returned value
    // is already expanded and later property changes are not seen.
    fTopic = TEventReportingConfig.expandAttributes(topic);
    fRetries = TEventReportingConfig.kDefaultNumRetries;
    fWaitTime = TEventReportingConfig.kDefaultWaitTime;
  } //end Constructor

  //===================================================
  //Setters / Getters
  //---------------------------------------------------
  /**
   * Get the Topic property.
   */
  public String getTopic()
  {
    return fTopic;
  } //end getTopic()

  /**
   * Set the Topic property.
   */
  public void setTopic(String topic)
  {
    fTopic = TEventReportingConfig.expandAttributes(topic);
  } //end setTopic(topic)

  /**
   * Get the Retries property.
   */
  public int getRetries()
  {
    return fRetries;
  } //end getRetries()

  /**
   * Set the Retries property.
   */
  public void setRetries(int retries)
  {
    fRetries = retries;
  } //end setRetries(retries)

  /**
   * Get the WaitTime property.
   */
  public int getWaitTime()
  {
    return fWaitTime;
  } //end getWaitTime()

  /**
   * Set the WaitTime property.
   */
  public void setWaitTime(int waitTime)
  {
    fWaitTime = waitTime;
  } //end setWaitTime(waitTime)

} //end class TPublisher
