/*
 * Samples CPU load, per-core clock and temperature on a background thread, and sets the cpufreq
 * governor of each core through shell commands. startThread starts a loop that every four seconds
 * reads /proc/stat to work out usage, then runs shell reads for frequency and temperature. Each
 * result is stored as a string field that the getters return. stopThread clears the shared
 * volatile flag so the loop ends. Core count and temperature source are chosen from
 * SystemUtils.getDeviceType().
 */
package com.zalmezo.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPUStatUtil {

	public CPUStatUtil()
	{
	}
	
	/**
	 * Writes performance into scaling_governor for cores 0 to nCount-1; device type 0 gives 10
	 * cores, type 1 gives 4, and any other type changes nothing.
	 */
	static public void runPerformanceMode()
	{
		int nCount = 0;
		if (0 == SystemUtils.getDeviceType())
			nCount = 10;
		else if (1 == SystemUtils.getDeviceType())
			nCount = 4;
		else
			return;
		
		for (int i=0; i<nCount; i++)
		{
			String strCMD = String.format("echo performance > /sys/devices/system/cpu/cpu%d/cpufreq/scaling_governor", i);
			ShellUtils.execCommand(strCMD, true, true);
		}
	}
	
	/**
	 * Same per-core loop as runPerformanceMode but writes interactive; keep the device-type to
	 * core-count mapping in step with it.
	 */
	static public void runInteractiveMode()
	{
		int nCount = 0;
		if (0 == SystemUtils.getDeviceType())
			nCount = 10;
		else if (1 == SystemUtils.getDeviceType())
			nCount = 4;
		else
			return;
		
		for (int i=0; i<nCount; i++)
		{
			String strCMD = String.format("echo interactive > /sys/devices/system/cpu/cpu%d/cpufreq/scaling_governor", i);
			ShellUtils.execCommand(strCMD, true, true);
		}
	}
	
	
	public String getCPUUsage()
	{
		return mCPUUsage;
	}

	public String getCPUTempture()
	{
		return mCPUTempture;
	}
	
	public String getCPUFreq()
	{
		return mCPUFreq;
	}
	
	public void startThread()
	{
		// Set before the worker starts so its loop condition holds on the first check; a second
		// call starts another worker and replaces mThread.
		mIsRuning = true;
		
        Runnable run = new Runnable()
        {
            public void run()
            {
				// Previous sample of the aggregate counters; zero means no baseline yet, so no
				// usage is reported until the second pass, about four seconds in.
				long cpuTotalLast = 0;
				long cpuIdleLast = 0;
				long interval = 4 * 1000;
				
				// Matches only space-prefixed numbers, so the digit in a label such as cpu0 is not
				// taken as a field.
				Pattern p = Pattern.compile(" [0-9]+");
				
				while (mIsRuning)
				{
					// get cpu total
					long cpuTotal = 0;
					long cpuIdle  = 0;

		            File file = new File("/proc/stat");
		            InputStream inputStream = null;

		            try {
		                	inputStream = new FileInputStream(file);
		            } 
		            catch (FileNotFoundException e) 
		            {
		                    e.printStackTrace();
		                    // Ends the worker when /proc/stat cannot be opened; mIsRuning stays
		                    // true and the getters keep their last values.
		                    return;
		            }
		            
		            InputStreamReader inReader = new InputStreamReader(inputStream);
		            BufferedReader buffReader = new BufferedReader(inReader);

		            String s = null;
		            for (;;) 
		            {
		                    s = null;
		                    try 
		                    {
		                        s = buffReader.readLine();
		                    } 
		                    catch (IOException e) 
		                    {
		                        e.printStackTrace();
		                    }

		                    // Only the first line starting with cpu is parsed; the break below
		                    // leaves the rest of the file unread.
		                    if (s.toLowerCase().startsWith("cpu")) 
		                    {
		                            Matcher matcher = p.matcher(s);
		                            int i = 0;

		                            while (matcher.find()) 
		                            {
		                                try 
		                                {
		                                       long temp = Long.parseLong(matcher.group(0).trim());
		                                       cpuTotal += temp;

		                                       // Every field is added to the total, and the fourth
		                                       // one (index 3) is also counted as idle.
		                                       if (3 == i)
		                                               cpuIdle += temp;
		                                       i++;
		                                } 
		                                catch (NumberFormatException e) 
		                                {
		                                        e.printStackTrace();
		                                }
		                            }

		                            break;
		                    }
		            }

		            try 
		            {
		                inputStream.close();
		            } 
		            catch (IOException e) 
		            {
		                e.printStackTrace();
		            }
		       
		            
		            // Either baseline being zero marks the first usable sample, which only becomes
		            // the baseline.
		            if( !(0 == cpuTotalLast || 0 == cpuIdleLast) )
		            {
			            if ( cpuTotal > 0 && cpuTotalLast > 0 )
			            {
			            	// An unchanged total would divide by zero; the baseline is then kept,
			            	// so the next delta spans both intervals.
			            	if (cpuTotal != cpuTotalLast)
			            	{
				                double total = cpuTotal - cpuTotalLast;
				                double idle = cpuIdle - cpuIdleLast;
				
				                // Busy share of elapsed ticks: total 1000 to 1400 and idle 600 to
				                // 900 give (400-300)*100/400 = 25, stored as 25.00.
				                double rate = (total - idle) * 100 / total;
				                
				                mCPUUsage = String.format("%.2f", rate);
				                
				                cpuIdleLast = cpuIdle;
				                cpuTotalLast = cpuTotal;
			            	}
			            }
		            }
		            else
		            {
		            	cpuIdleLast = cpuIdle;
		                cpuTotalLast = cpuTotal;
		            }
		            

	                updateCPUFreq();
	                updateCPUTempture();
	                
	                try 
	                {
	                        Thread.sleep(interval);
	                } 
	                catch (InterruptedException e) 
	                {
	                        e.printStackTrace();
	                }
				}
            }
        };

        mThread = new Thread(run);
        mThread.start();
        
 	}
	
	/**
	 * Waits at most 500 ms, while the worker sleeps four seconds per pass, so it may still be
	 * alive on return and exits after its next flag check.
	 */
	public void stopThread()
	{
		mIsRuning = false;
		
		try 
		{
			if (null != mThread)
				mThread.join(500);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		mThread = null;
	}
	
	private void updateCPUFreq()
	{
    	// The glob reads every core's current frequency at once; newlines become ';', so two cores
    	// give e.g. 1200000;1800000; and no output leaves the field empty.
    	ShellUtils.CommandResult result = ShellUtils.execCommand("cat /sys/devices/system/cpu/cpu*/cpufreq/cpuinfo_cur_freq", true, true);

		mCPUFreq = "";
    	if (null != result.successMsg)
    	{
    		String str = result.successMsg.replace('\n', ';');
    		mCPUFreq += str;
    	}
	}

	/**
	 * Device type 0 keeps the text from current temp up to the first newline; types 1 and 2 keep
	 * the whole output without CR and LF. With no output or no match the previous value stays.
	 */
	private void updateCPUTempture()
	{
		int nStart = 0;
		int nEnd = 0;
		
    	String strCMD = "";
    	if (0 == SystemUtils.getDeviceType())
    		strCMD = "cat /proc/driver/thermal/tzcpu_read_temperature";
    	else if ((2 == SystemUtils.getDeviceType()) || (1 == SystemUtils.getDeviceType()))
    		strCMD = "cat sys/devices/virtual/thermal/thermal_zone0/temp";
    	else
    		strCMD = "";

    	
	    ShellUtils.CommandResult result = ShellUtils.execCommand(strCMD, false, true);

    	if (null != result.successMsg)
    	{
    		if (0 == SystemUtils.getDeviceType())
    		{
        		nStart = result.successMsg.indexOf("current temp");
            	nEnd = result.successMsg.indexOf('\n');
            	if( nStart >= 0 && nEnd > nStart )
    			{
            		mCPUTempture = result.successMsg.substring(nStart, nEnd);
    			}
    		}
    		else if ((2 == SystemUtils.getDeviceType()) || (1 == SystemUtils.getDeviceType()))
    		{
    			String str = result.successMsg.replaceAll("\r|\n", "");
    			mCPUTempture = str;
    		}
    		else
    			return;
    	}
	}
	
	/**
	 * Written by the worker thread and read by the getters; each stays empty until a sample is
	 * stored.
	 */
	private String mCPUUsage = "";
	private String mCPUTempture = "";
	private String mCPUFreq = "";
	
	
	
	/**
	 * Volatile so the worker sees the change stopThread makes from another thread.
	 */
	private volatile boolean mIsRuning = false;
	private Thread mThread = null;
}
