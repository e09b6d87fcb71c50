package com.solrovia.playfi.sdk.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/*Thread that receives announcements via the Announcements protocol.*/
final class AnnouncementListenerThread implements Runnable {
    
    private final String mLogTag = "sdk.announcementprotocol";

    private final String mLogPrefix = "AnnouncementListenerThread - ";
    
    private ServerSocket mLocalServerListeningSocket;
    
    // The port last tried for the server socket
    private int mLocalServerListeningPortNumber;  
    
    private Socket mCommunicationsSocket; // The connection accepted from a device sending an announcement.
    
    /**
     * Set once in the constructor and appended to the log tag on each log line.
     */
    final long mCreationTime;
    
    private BufferedReader mBufferedReaderFromClient;	
    
    /*
     *  reference to PlayFiController singleton
     */
    PlayFiController controller;
    
    // Checks and parses the announcement messages
    private SSLSocketJNI mMessageParser;
    
    volatile boolean mRequestStop;
    
    /**
     * Counts idle checks on the current connection; it is reset on each read and on close.
     */
    private int mCountdownUntilNotListening;
    
    private String mBufferForBytesFromTCPAsAString;
		
	/*Constructor.*/
	AnnouncementListenerThread() {
		mCreationTime = System.currentTimeMillis();
		
		new StringBuilder(mLogTag + " ").append(mCreationTime);
        
		controller = PlayFiController.getInstance();
		
		mMessageParser = new SSLSocketJNI();
		
		mRequestStop = false;
		
		mBufferForBytesFromTCPAsAString = "";
	}
	
	final void closeClientSocket() {
		if (mCommunicationsSocket != null) {
			if (!mCommunicationsSocket.isClosed()) {
				try {
					mCommunicationsSocket.close();
				}
				catch (IOException e) {
					new StringBuilder(mLogTag + " ").append(mCreationTime);
					new StringBuilder(mLogPrefix + "error closing the mCommunicationsSocket... error = ").append(e);
				}
			}
			// Cleared even if close failed, so the run loop accepts a new connection on its next
			// pass.
			mCommunicationsSocket = null;
		}
	}
	
	final void closeServerSocket() {
		// The field keeps its reference after closing, so the run loop will not reopen the server
		// socket by itself.
		if ((mLocalServerListeningSocket != null)
				&& (!mLocalServerListeningSocket.isClosed())) {
			try {
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				mLocalServerListeningSocket.close();
				new StringBuilder(mLogTag + " ").append(mCreationTime);
			}
			catch (IOException e) {
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				new StringBuilder(mLogPrefix + "error closing the mLocalServerListeningSocket... error = ").append(e);
			}
		}
	}
	
	@Override
    public final void run() {
		new StringBuilder(mLogTag + " ").append(mCreationTime);
		
		controller.mAnnouncementCheckCount = 0;
		
		while (!mRequestStop) {
			iteration: {
				if ((mLocalServerListeningSocket == null)
						&& (!openServerSocket())) {
					// Every port failed, so wait one second before the next full sweep. An
					// interrupt only shortens the wait; the loop still ends only on mRequestStop.
					try {
						Thread.sleep(1000);
						break iteration;
					} 
					catch (InterruptedException e) {
						new StringBuilder(mLogTag + " ").append(mCreationTime);
						break iteration;
					}
				}
				
				if (mLocalServerListeningSocket != null) {
					if (mCommunicationsSocket == null) {
						try {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
							
							//NOTE - next line hangs until we have an incoming talkback
							mCommunicationsSocket = mLocalServerListeningSocket.accept();
				
							controller.mAnnouncementConnectionOpen = true;
							
							//on the server side of things... we set the timeout to 10 seconds
							final int ONE_SECOND = 1000; //1 second = 1000ms, 250 would be 1/4 second, 
							// 10 * 1000 ms gives a 10-second read timeout. It bounds a readLine
							// that has started but is still waiting for its line end, and its
							// expiry arrives as an IOException caught in readAnnouncement.
							mCommunicationsSocket.setSoTimeout(10 * ONE_SECOND);
							
							//allow me to re-use the port
							mCommunicationsSocket.setReuseAddress(true);
						}
						catch(SecurityException s) {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
							new StringBuilder(mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an SecurityException - ").append(s.getMessage());
						}	
						catch(SocketTimeoutException ste) {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
							new StringBuilder(mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an SocketTimeoutException - ").append(ste.getMessage());
						}	
						catch(IllegalBlockingModeException ibme) {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
							new StringBuilder(mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an IllegalBlockingModeException - ").append(ibme.getMessage());
						}
						catch(IOException ioe) {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
							new StringBuilder(mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed with an IOException - ").append(ioe.getMessage());
						}
						catch(NullPointerException npe) {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
							new StringBuilder(mLogPrefix + "run()-mLocalServerListeningSocket.accept() failed due to a NullPointerException, Socket [").append(mCommunicationsSocket).append("]");
						}
					}
				}
				else {
					new StringBuilder(mLogTag + " ").append(mCreationTime);
				}
				if (mCommunicationsSocket == null) {
					new StringBuilder(mLogTag + " ").append(mCreationTime);
					break iteration;
				}
				
				if (null == mBufferedReaderFromClient) {
					try {
						// There is one reader per accepted connection, with a 32 * 1024 = 32768
						// character buffer. closeReader clears it when the connection ends.
						mBufferedReaderFromClient = new BufferedReader(new InputStreamReader(mCommunicationsSocket.getInputStream()), 32 * 1024);
						new StringBuilder(mLogTag + " ").append(mCreationTime);
						new StringBuilder(mLogPrefix + "just read packet from IP address: ").append(mCommunicationsSocket.getInetAddress().getHostAddress());
					}
					catch(IOException ioe) {
						new StringBuilder(mLogTag + " ").append(mCreationTime);
						new StringBuilder(mLogPrefix + "run()-new BufferedReader() failed - ").append(ioe.getMessage());
						break iteration; //start the loop from the beginning
					}
					catch(NullPointerException npe) {
						new StringBuilder(mLogTag + " ").append(mCreationTime);
						new StringBuilder(mLogPrefix + "run()-new BufferedReader() failed - due to a NullPointerException").append(npe.getMessage());
						break iteration; //start the loop from the beginning
					}
				}
				
				//if we made it here then both the local ServerSocket and the mBufferedReaderFromClient should be good to go!!!
				readAnnouncement();
				if (null == controller) {
					new StringBuilder(mLogTag + " ").append(mCreationTime);
				}
			}
            // This runs at the end of every pass, including each early break, so the flag is true
            // only from accept to the end of that same pass.
            controller.mAnnouncementConnectionOpen = false;
		}
		
		new StringBuilder(mLogTag + " ").append(mCreationTime);
		
		closeReader();
        
		closeClientSocket();
		
		closeServerSocket();

		new StringBuilder(mLogTag + " ").append(mCreationTime);
	}

    /**
     * Attempts to open {@link #mLocalServerListeningSocket}, first on port 10108, then on ports from 10100 downwards.
     * Returns false after 100 failed attempts.
     */
	private boolean openServerSocket() {
		int portAdjustments = -1;
		boolean WE_ARE_RUNNING = true;
		
		while (WE_ARE_RUNNING) {
			try {
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				
				// Ports are tried in this order: 10108 first, then 10100, 10099 and on down to
				// 10001, where the counter reaching 100 ends the sweep. That makes 101 attempts in
				// all.
				mLocalServerListeningPortNumber = (portAdjustments == -1? 10108 : 10100 - portAdjustments);
				
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				new StringBuilder(mLogPrefix + "Using ").append(mLocalServerListeningPortNumber).append(" for ServerSocket port!!");
				
				mLocalServerListeningSocket = new ServerSocket(mLocalServerListeningPortNumber);
				
				mLocalServerListeningSocket.setReuseAddress(true);
	        	
				// The port is handed to the controller only after the socket is bound.
				controller.announcePort = mLocalServerListeningPortNumber;
	        	WE_ARE_RUNNING = false;
			} 
			catch (IOException e) {
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				new StringBuilder(mLogPrefix + "run()-new ServerSocket() failed - not sure why but, going to close the socket to try to allow it to be created.. Error = ").append(e.getMessage());
				
				try {
					// The field is left unchanged when the constructor throws, so this closes only
					// a socket that bound but then failed in setReuseAddress.
					if ((mLocalServerListeningSocket != null)
							&& (!mLocalServerListeningSocket.isClosed())) {
						mLocalServerListeningSocket.close();
					}
				} 
				catch (IOException e1) {
					new StringBuilder(mLogTag + " ").append(mCreationTime);
					new StringBuilder(mLogPrefix + "couldn't close the socket (2). Error =").append(e1);
				}
				
				portAdjustments += 1;
				
				if (portAdjustments >= 100) {
					//set it to null - which means we tried X number of times to create its Java object
					mLocalServerListeningSocket = null;
					
					return false;
				}
			}
		} // END -- while (WE_ARE_RUNNING)
		return true;
	}
	
	private void closeReader() {
		if (mBufferedReaderFromClient != null) {
			try { 
				mBufferedReaderFromClient.close(); 
			} 
			catch (IOException e) {
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				new StringBuilder(mLogPrefix + "error closing the mBufferedReaderFromClient... error = ").append(e);
			}
			// Cleared so the next accepted connection gets a fresh reader.
			mBufferedReaderFromClient = null;
		}
	}
	
	/**
	 * Reads an announcement from the accepted connection when it is ready, parses it and passes the
	 * devices and device groups found on to the controller. The connection is closed after a read,
	 * a failed read, or after 10000 checks without anything to read.
	 */
	private void readAnnouncement() {
		int MAX_COUNTDOWN_UNTIL_WE_CLOSE_CONNECTION = 10 * 1000;
		try {
			if (mBufferedReaderFromClient == null) {
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				return;
			}
			
			if (mBufferedReaderFromClient.ready()) {
				String lineToRead = "";
				String strLin = "";
				new StringBuilder(mLogTag + " ").append(mCreationTime);
				new StringBuilder(mLogPrefix + "YES!... it's ready!!... Listening port: ").append(mLocalServerListeningPortNumber);
				
				//read a single line of data
				strLin = mBufferedReaderFromClient.readLine();
				
				//start the countdown from 0 again
				mCountdownUntilNotListening = 0;
				
				// append all of the bytes to a string that we found up to this point
				while (strLin != null) {
					lineToRead += strLin; 
					
					// readLine strips the line terminator, so an empty line gives length 0.
					// Nothing is parsed, but the connection is still closed below.
					if (lineToRead.length() <= 0) {
						//not even written yet
						new StringBuilder(mLogTag + " ").append(mCreationTime);
						break;
					}
					
					mBufferForBytesFromTCPAsAString = lineToRead;
					while (mBufferForBytesFromTCPAsAString.length() > 0) {
						new StringBuilder(mLogTag + " ").append(mCreationTime);
						new StringBuilder(mLogPrefix + "in 'listenForAnAnnouncePulseResponse()... lineToRead != null && mBufferForBytesFromTCPAsAString.length() > 0 - it's: ").append(mBufferForBytesFromTCPAsAString.length());
						// An incomplete message is dropped rather than kept for more data, because
						// the buffer is blanked either way. This loop therefore parses at most
						// once per line.
						if (mMessageParser.checkCompleteMessage(mBufferForBytesFromTCPAsAString)) {
							//just send it on to be processed
							lineToRead = mBufferForBytesFromTCPAsAString;
							
							//now blank the buffer
							mBufferForBytesFromTCPAsAString = "";
						}
						else {
							mBufferForBytesFromTCPAsAString = "";
							break;
						}
						
						if (lineToRead.length() == 0) {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
						}
						
						final AtomicReference<List<PlayFiZoneGroup>> updatingPlayerDevices 	= new AtomicReference<List<PlayFiZoneGroup>>(); 
						final AtomicReference<List<PlayFiZoneGroup>> assignedDevicesUpdate 	= new AtomicReference<List<PlayFiZoneGroup>>();
						final AtomicReference<List<PlayFiZoneGroup>> assignedDevices = new AtomicReference<List<PlayFiZoneGroup>>();
						final AtomicReference<List<PlayFiZoneGroup>> reassignedDevices = new AtomicReference<List<PlayFiZoneGroup>> ();
						
						final AtomicReference<List<MultiChannelDevice>> updatingServiceGroups = new AtomicReference<List<MultiChannelDevice> >();
						final AtomicReference<List<MultiChannelDevice>> assignedGroupsUpdate  = new AtomicReference<List<MultiChannelDevice> >();
						final AtomicReference<List<MultiChannelDevice>> assignedServiceGroups = new AtomicReference<List<MultiChannelDevice> >();
						final AtomicReference<List<MultiChannelDevice>> reassignedGroups   = new AtomicReference<List<MultiChannelDevice> >();
						
						final StringBuilder groupVersion = new StringBuilder();
						
						// The holders act as out-parameters, and any the parser leaves unset
						// yields null from get() below.
						final NetworkInformation parsedAnnouncementMessage = mMessageParser.processAnnounceResponse(lineToRead, 
								updatingPlayerDevices, assignedDevices, assignedDevicesUpdate, reassignedDevices,
								updatingServiceGroups, assignedServiceGroups, assignedGroupsUpdate, reassignedGroups,
								groupVersion);
							
						
						if (null == parsedAnnouncementMessage) {
							new StringBuilder(mLogTag + " ").append(mCreationTime);
							// The buffer is already blank, so this ends the inner loop and nothing
							// is passed to the controller.
							continue; //skip to next step since the parsedAnnouncementMessage will be null
						}
						
						// reset a number of variables and notify our SDK client we found devices
						controller.mAnnouncementTimedOut = false;
				    	controller.mAnnouncementCheckCount = 0;
				    	
		                controller.handleAnnouncement(parsedAnnouncementMessage, false);
		                
	                	// Only the searching state moves forward; any other state is left as it
	                	// is.
	                	if (controller.zoneStates[0] == ControllerStates.PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE) {
			        		controller.setZoneState(ControllerStates.PlayFiZoneState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, 0);
	                	}
		                
		                //notify that we found devices
		                controller.notifyStateChanged(PlayFiStateChangedEnum.FOUND_DEVICES, null, 0);
					
		                //pass on the devices and device groups that were just found
		                controller.updateZoneGroups(groupVersion.toString(), updatingPlayerDevices.get(), assignedDevices.get(), assignedDevicesUpdate.get(), reassignedDevices.get());
		                controller.updateMultiChannelDevices(groupVersion.toString(), updatingServiceGroups.get(), assignedServiceGroups.get(), assignedGroupsUpdate.get(), reassignedGroups.get());
					}
					
					//only one line is read per call
					strLin = null;
				}
				
				// Closing the reader closes the socket's input stream and with it the socket, so
				// closeClientSocket then only clears the field.
				closeReader();
				
				closeClientSocket();
			} 
			else {
				//nothing is ready to read yet... check again in a millisecond, and close the connection
				//after 10000 checks (about 10 seconds) without data
				try {
					Thread.sleep(1);
				}
				catch (InterruptedException e) {
					new StringBuilder(mLogTag + " ").append(mCreationTime);
				}
				if (mCountdownUntilNotListening++ >= MAX_COUNTDOWN_UNTIL_WE_CLOSE_CONNECTION) {
					new StringBuilder(mLogTag + " ").append(mCreationTime);
					
					mCountdownUntilNotListening = 0;
					
					closeReader();
					closeClientSocket();
				}
			}
		}
		catch(IOException e) {
			new StringBuilder(mLogTag + " ").append(mCreationTime);
			new StringBuilder(mLogPrefix + "IOException error...").append(e);
			closeReader();
			closeClientSocket();
		}
	}
}
