/*
 * Signs in to Twitter through twitter4j and posts status updates from static methods. Auth
 * exchanges an ID and password for an access token and keeps the authorized client in the shared
 * m_twitter field. Post then uses that field, so Post may only be called after Auth has returned
 * true.
 */
package co.kr.tortara.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class Tweet
{
	static Twitter m_twitter = null;

	/**
	 * The pre-increment runs the body with loginCnt 1 and then 2, so there is at most one retry. A
	 * second failure raises loginCnt to 3, which ends the loop and returns false.
	 */
	public static boolean Auth(final String ID, final String PW)
	{
		// one retry after the first failed login
		for(int loginCnt = 0; (++loginCnt) <= 2;)
		{			
			 try
			 {
				 ConfigurationBuilder builder = new ConfigurationBuilder();
		         builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
		         builder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
		         
		         final Configuration configuration = builder.build();
		         final OAuthAuthorization oauth = new OAuthAuthorization(configuration);
		         // A TwitterException here or in the factory skips the assignment below, so
		         // m_twitter keeps its earlier value.
		         final AccessToken accessToken = oauth.getOAuthAccessToken(ID, PW);
		         
		         final TwitterFactory factory = new TwitterFactory(configuration);
		         m_twitter = factory.getInstance(accessToken);
		         
		         return true;
			 }
			 catch(TwitterException ex)
			 {
				 if((loginCnt)==1)
					 continue;
			 }		 
		}
		
		return false;
	}

	/**
	 * Returns true only when updateStatus does not throw TwitterException; other exceptions are
	 * not caught.
	 */
	public static boolean Post(final String message)
	{
		boolean ret = false;
		
		try
		{
			m_twitter.updateStatus(message);
			
			 ret = true;
		}
		catch(TwitterException ex)
		{}
		
		return ret;
	}
}
