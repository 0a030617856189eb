/*
 * Runs a tray monitor for a server that an ENC.bat script, in the same folder as the jar, starts
 * and stops. The constructor derives that folder, builds the tray icon and a hidden Swing window,
 * then starts a background thread that polls a fixed local URL and passes the result to
 * updateStatus on the Swing event thread. Start and stop requests from the buttons or tray items
 * run ENC.bat with an argument. Before a start, each port listed in monitor.conf is looked up
 * through cmd.exe with netstat and tasklist, and a busy port is reported instead of starting. The
 * shown state changes only when a poll result differs from the stored status, so "Starting..." or
 * "Stopping..." stays until the next poll that sees a change.
 */
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**This class create/display the ENCServer and control the ENC.
 */
public class ENCServer extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;

	// Custom style
	private Font fontTitle;
	private Font fontLabel;
	private Font fontButton;
	private Color colorFS;
	private Color colorFF;
	private Color colorB;
	private TitledBorder tBorder;

	//Component
	private JButton btnStart;
	private JButton btnStop;
	private JButton btnExit;
	private JLabel lblLogo;
	private JLabel lblIcon;	
	private JLabel lblStatus;
	
	//Tray Icon
	private SystemTray sysTray;
	private TrayIcon encTray;
	private PopupMenu popupMenu;
	private MenuItem showMenuItem;
	private MenuItem exitMenuItem;
	private MenuItem startMenuItem;
	private MenuItem stopMenuItem;

	//Images
	private Image imgLogo;
	private Image imgBackground;
	private Image imgMonitor;
	private Image imgMonitorNot;
	private Image imgLoading;
	private Image imgRunning;
	private Image imgStopped;
	
	//Parameters
	private String[] args;
	/**
	 * Last state applied by updateStatus; it starts true so that the constructor's
	 * updateStatus(!status) call differs from it and paints the stopped view.
	 */
	private boolean status=true;//running=true, stopped=false
	private String encPath;

	/**Constructor to get ENC.bat path, setup ENCServer and stat a monitor thread.
	 * @param args	Main(String[] args) args.
	 * @see #main(String[])
	 */
	public ENCServer(String[] args)
	{
		this.args=args;
		// The chosen string must contain "ENCServer.jar", or lastIndexOf gives -1 and substring
		// throws; for example "C:\enc\ENCServer.jar" leaves "C:\enc\", to which "ENC.bat" and
		// "monitor.conf" are appended later.
		encPath=(args.length > 0)? this.args[0]:System.getProperty("java.class.path");
		encPath=encPath.substring(0,encPath.lastIndexOf("ENCServer.jar"));
		
		// Every component is created only when a system tray is supported, and layoutFrame and
		// updateStatus use them, which is why the constructor returns before either runs
		// otherwise.
		initComponent();
		// Without a system tray nothing was created, so there is nothing to show or update.
		if (!SystemTray.isSupported())
		{
			return;
		}
		layoutFrame();
		// Passes false, which differs from the initial true, so the tray tip, icon and label show
		// "stopped" and Start is enabled before the first poll result arrives.
		updateStatus(!status);
		
		//Start Server Monitor
		MonitorThread mThread=new MonitorThread(this);
		// Started last, so that every component updateStatus touches exists before the thread's
		// first posted update.
		mThread.start();
	}
	
	private void initComponent()
	{ 
		if (SystemTray.isSupported())
		{
			//Load the images
			imgLogo=getImageFromJar("/icon/logo.gif",this.getClass());
			imgBackground=getImageFromJar("/icon/background.jpg",this.getClass());
			imgMonitor=getImageFromJar("/icon/monitor.gif",this.getClass());
			imgMonitorNot=getImageFromJar("/icon/monitornot.gif",this.getClass());
			imgLoading=getImageFromJar("/icon/loading.gif",this.getClass());
			imgRunning=getImageFromJar("/icon/running.gif",this.getClass());
			imgStopped=getImageFromJar("/icon/stopped.gif",this.getClass());
			
			// set the styles
			fontTitle=new Font("Arial",Font.BOLD,12);
			fontLabel=new Font("Arial",Font.PLAIN,12);
			fontButton=new Font("Arial",Font.BOLD,14);
			colorFS=new Color(0, 81, 156);
			colorFF=Color.RED;
			colorB=new Color(222, 223, 222);

			//System Tray
			sysTray=SystemTray.getSystemTray();
			popupMenu=new PopupMenu();
			startMenuItem=new MenuItem("Start ENC");
			startMenuItem.addActionListener(this);
			popupMenu.add(startMenuItem);
			stopMenuItem=new MenuItem("Stop ENC");
			stopMenuItem.addActionListener(this);
			popupMenu.add(stopMenuItem);
			showMenuItem=new MenuItem("Show Monitor");
			showMenuItem.addActionListener(this);
			popupMenu.add(showMenuItem);
			popupMenu.add(new MenuItem("-"));
			exitMenuItem=new MenuItem("Exit Monitor");
			exitMenuItem.addActionListener(this);
			popupMenu.add(exitMenuItem);
			// The tray starts with the not-monitoring image; updateStatus swaps it for imgMonitor
			// once the server answers.
			encTray=new TrayIcon(imgMonitorNot,"ENC Server",popupMenu);
			encTray.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// Only a double click with the left button toggles the window; the popup menu
					// given to the TrayIcon handles the other button.
					if ((e.getModifiers()&InputEvent.BUTTON1_MASK)!=0)
					{
						if (e.getClickCount()==2)
						{
							toggleDisplay();
						}
					}
				}
			});
			// If the tray refuses the icon the error is printed and construction goes on with the
			// rest of the window.
			try
			{
				sysTray.add(encTray);
			}
			catch (AWTException e)
			{
				System.err.println(e);
			}

			// set the title border for the status panel
			tBorder=BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),"ENC1.2 Status");
			tBorder.setTitleColor(colorFS);
			tBorder.setTitleFont(fontTitle);

			// Create jl component
			lblLogo=new JLabel(new ImageIcon(imgLogo));
			lblIcon=new JLabel();
			lblStatus=new JLabel();
			lblStatus.setFont(fontLabel);
			lblStatus.setForeground(colorFS);

			// Create componet listenner and set properties
			btnStart=new JButton("Start ENC");
			btnStart.setMnemonic('s');
			btnStart.addActionListener(this);
			// Start and Stop begin disabled; updateStatus enables exactly one of them when it
			// applies a state.
			btnStart.setEnabled(false);
			btnStart.setFont(fontButton);
			btnStart.setForeground(colorFS);
			btnStart.setBackground(colorB);
			btnStop=new JButton("Stop ENC");
			btnStop.setMnemonic('t');
			btnStop.addActionListener(this);
			btnStop.setEnabled(false);
			btnStop.setFont(fontButton);
			btnStop.setForeground(colorFS);
			btnStop.setBackground(colorB);
			btnExit=new JButton("Exit");
			btnExit.setMnemonic('E');
			btnExit.addActionListener(this);
			btnExit.setEnabled(true);
			btnExit.setFont(fontButton);
			btnExit.setForeground(colorFS);
			btnExit.setBackground(colorB);

			this.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosed(WindowEvent e)
				{
					toggleDisplay();
				}

				@Override
				public void windowIconified(WindowEvent e)
				{
					// Minimizing the visible window goes through toggleDisplay, which hides it, so
					// the tray icon is the way back to it.
					toggleDisplay();
				}
			});
		}
		else
		{
			System.out.println("Not Support System Tray !");
		}
	}

	private void layoutFrame()
	{
		this.setTitle("ENC Server");
		this.setIconImage(imgMonitor);
		this.setSize(400, 186);
		this.setResizable(false);
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame; on a 1920x1080 screen the 400x186 frame lands at (760, 447).
		this.setLocation((screenSize.width-this.getWidth())/2,(screenSize.height-this.getHeight())/2);
		// set default font
		this.setFont(fontTitle);

		// set the background pane
		JPanel backgroundPanl=new ImageJPanel(imgBackground);
		backgroundPanl.setLayout(new BorderLayout());
		this.getContentPane().add(backgroundPanl);

		// set the logo panel
		JPanel logoPanl=new JPanel();
		logoPanl.setLayout(new BorderLayout());
		logoPanl.setOpaque(false);
		lblLogo.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 0));
		logoPanl.add(lblLogo,BorderLayout.WEST);
		backgroundPanl.add(logoPanl,BorderLayout.NORTH);

		// status panel: icon and status text
		JPanel statusPanl=new JPanel();
		statusPanl.setBorder(tBorder);
		statusPanl.setLayout(new GridBagLayout());
		statusPanl.setOpaque(false);
		// The icon goes in column 0 and gets 30 percent of spare width, the status text in column
		// 1 with 70 percent; both stretch to fill their cells.
		GridBagConstraints c=new GridBagConstraints();
		c.insets=new Insets(2,0,2,0);
		c.fill=GridBagConstraints.BOTH;
		c.gridx=0;
		c.gridy=0;
		c.weightx=0.3;
		c.weighty=0.0;
		c.gridwidth=1;
		c.gridheight=1;
		statusPanl.add(lblIcon,c);
		c.gridx=1;
		c.gridy=0;
		c.weightx=0.7;
		c.weighty=0.0;
		c.gridwidth=1;
		c.gridheight=1;
		statusPanl.add(lblStatus,c);
		backgroundPanl.add(statusPanl,BorderLayout.CENTER);

		// set ENC button panel
		JPanel btnPanl=new JPanel();
		btnPanl.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnPanl.setOpaque(false);
		btnPanl.add(btnStart);
		btnPanl.add(btnStop);
		btnPanl.add(btnExit);
		backgroundPanl.add(btnPanl,BorderLayout.SOUTH);
		
		//Hide frame on start
		this.setVisible(false);
	}

	private void toggleDisplay()
	{
		// Flips visibility; when it becomes visible the extended state is reset to NORMAL so a
		// frame that was hidden while iconified comes back restored rather than minimized.
		setVisible(!this.isVisible());
		if (this.isVisible())
		{
			setExtendedState(JFrame.NORMAL);
		}
	}
	
	private void updateStatus(Boolean status,String... message)
	{
		// The Boolean argument is unboxed for the comparison, so repeated polls with the same
		// result leave the label, including a port-clash message from checkPorts, as it is.
		if (this.status!=status)
		{
			this.status=status;

			// Update Tray Tip & Image, Label Color
			encTray.setToolTip((status)? "ENC Server(running)":"ENC Server(stopped)");
			encTray.setImage((status)? imgMonitor:imgMonitorNot);
			lblStatus.setForeground((status)? colorFS:colorFF);
			// Running always shows "Running !"; stopped shows the first optional message if one
			// was passed, else "Stopped!".
			lblStatus.setText((status)? "Running !":(message!=null && message.length >= 1)? message[0]:"Stopped!");
			//Update Button
			btnStart.setEnabled(!status);
			startMenuItem.setEnabled(!status);
			btnStop.setEnabled(status);
			stopMenuItem.setEnabled(status);
			
			//Update Image
			updateIcon((status)? imgRunning:imgStopped);
		}
	}
	
	/**
	 * A null image means a change is in progress and shows the loading image; if ImageIcon throws,
	 * the icon stays null and the label is cleared.
	 */
	private void updateIcon(Image image)
	{
		ImageIcon icon=null;
		try
		{
			icon=new ImageIcon((image==null)? imgLoading:image);
		}
		catch (Exception e)
		{
		}
		lblIcon.setIcon(icon);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if ((source == btnStart || source == startMenuItem))
		{
			// checkPorts returns null when no listed port is in use, otherwise the message to
			// show.
			String msg=checkPorts();
			if (msg==null)
			{
				startENC();
				// Start is disabled and the loading icon shown at once; the real state arrives
				// later through the monitor thread's updateStatus call.
				btnStart.setEnabled(false);
				startMenuItem.setEnabled(false);
				updateIcon(null);
				lblStatus.setForeground(colorFS);
				lblStatus.setText("Starting...");
			}
			else
			{	
				lblStatus.setForeground(colorFF);
				lblStatus.setText(msg);
			}
		}
		else if ((source == btnStop || source == stopMenuItem) && JOptionPane.showConfirmDialog(this, "Are you sure to stop ENC?","Stop ENC", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
		{
			// The confirm dialog is part of the branch condition, so answering No skips this
			// branch and no later branch matches a stop source, leaving everything unchanged.
			stopENC();
			btnStop.setEnabled(false);
			stopMenuItem.setEnabled(false);
			updateIcon(null);
			lblStatus.setForeground(colorFS);
			lblStatus.setText("Stopping...");
		}
		else if (source == exitMenuItem || source == btnExit)
		{
			try
			{
				// Ends the whole JVM, including the monitor thread.
				System.exit(0);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if (source == showMenuItem)
		{
			setVisible(true);
		}
	}
	
	private void startENC()
	{
		try
		{
			// start() launches the script without waiting for it or reading its output; a failure
			// to launch is only printed.
			ProcessBuilder processBuilder=new ProcessBuilder(encPath+"ENC.bat","startApp");
			processBuilder.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void stopENC()
	{
		try
		{
			// Call ENC.bat stop
			ProcessBuilder processBuilder=new ProcessBuilder(encPath+"ENC.bat","stop");
			processBuilder.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private String checkPorts()
	{
		// monitor.conf holds one port per line; readFile creates it empty when missing, in which
		// case no port is checked.
		ArrayList<String> ports=readFile(encPath+"monitor.conf");
		if (ports!=null)
		{
			// Stops at the first port that has an owning process and reports only that one.
			for (int i=0; i < ports.size(); i++)
			{
				String port=ports.get(i);
				String pid=PortProcess.getPID(port);
				if(pid!=null)
				{
					String pname=PortProcess.getProgramName(pid);
					// For example port "8080" owned by "java.exe" gives "Failed to start ENC, port
					// 8080 is being used by java.exe.".
					return "Failed to start ENC, port "+port+" is being used by "+pname+".";
				}
			}
		}
		return null;
	}
	
	/**Get an image from a JAR with the given resource path.
     * @param resourcePath  - A String representing the path of the resource
     * @param resourceOwner - The class whose resource is to be retrieved
     * @return Image         - The corresponding Image
     */
    public static Image getImageFromJar(String resourcePath, Class resourceOwner)
    {
    	Image image=null;
        // get an InputStream for resource
        InputStream input=resourceOwner.getResourceAsStream(resourcePath);
        if (input!=null)
        {
            ByteArrayOutputStream buffer=new ByteArrayOutputStream();
            try
			{
            	/* read everything from the InputStream */
                byte[] chunk=new byte[1024];
                int count = 0;
                // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
                // nothing and loops again.
                while ((count=input.read(chunk)) >= 0)
                {
                	 buffer.write(chunk, 0, count);
                }
                input.close();
                // The whole resource is buffered first because createImage is given a complete
                // byte array.
                image=Toolkit.getDefaultToolkit().createImage(buffer.toByteArray()); 
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
        return image;
    }
    
    /**Read the context of a file line by line.
     * @param path	Path of the file; the file is created if it does not exist.
     */
    public static ArrayList<String> readFile(String path)
	{
    	// Returns the file's lines in order; on an IOException it returns whatever was read so
    	// far, possibly an empty list.
    	File file=new File(path);
		ArrayList<String> result=new ArrayList<String>();
		BufferedReader reader=null;
		try
		{
			if (!file.exists())
			{
				file.createNewFile();
			}
			reader=new BufferedReader(new FileReader(file));
			String tempString=null;
			while ((tempString=reader.readLine()) != null)
			{
				result.add(tempString);
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the reader if an exception skipped the close above; a second close on a
			// BufferedReader has no effect.
			if (reader!=null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e1)
				{
				}
			}
		}
		return result;
	}
	
    /**Panel with a background image.*/
	public class ImageJPanel extends JPanel
	{		
		private static final long serialVersionUID=1L;

		private Image image;

		/**Constructor with the image to use as background.
		 * @param image	Background image.
		 */
		public ImageJPanel(Image image)
		{
			this.image=image;
			// All four size hints are fixed to the image's dimensions so the panel is laid out at
			// the picture's size.
			Dimension size=new Dimension(image.getWidth(null), image.getHeight(null));

			setSize(size);
			setPreferredSize(size);
			setMaximumSize(size);
			setMinimumSize(size);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			// Drawn unscaled at the top-left after the normal background; the child panels are not
			// opaque, so the picture shows through them.
			g.drawImage(image, 0, 0, null);
		}
	}
	
	/**Monitor the status of ENC.
	 * @see URLAvailability
	 */
	public class MonitorThread extends Thread
	{
		private ENCServer parent;
		/**
		 * Cleared only when sleep throws, for example on interrupt, which ends the polling loop.
		 */
		private boolean monitor=true;
		
		public MonitorThread(ENCServer parent)
		{
			this.parent=parent;
		}

		@Override
		public void run()
		{
			try
			{
				while (monitor)
				{
					// Blocks for up to five connection attempts; url is null unless the server
					// answered HTTP 200.
					String url=URLAvailability.isConnect("http://localhost/midas");
					// Swing components are changed only on the event thread, hence invokeLater;
					// url is never reassigned, so the lambda may capture it.
					SwingUtilities.invokeLater(()->parent.updateStatus(url!=null));
					try
					{
						// Polls every 2 seconds while the server is down and every 30 seconds
						// while it is up, so a start is noticed quickly.
						Thread.sleep((url==null)? 2000:30000);
					}
					catch (Exception e)
					{
						monitor=false;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**Check URL's status.*/
	protected static class URLAvailability
	{
		/**
		 * These static fields are shared by every caller, which is why isConnect is synchronized.
		 */
		private static URL targetUrl;
		private static HttpURLConnection connection;
		private static int state=-1;
		private static String succ;

		/**Try up to 5 times to check if the URL is connectable.
		 * @param url   	URL to check
		 * @return String   Return the URL if connecting to the URL is successful, otherwise return <code>null</code>
		 */
		public static synchronized String isConnect(String url)
		{
			int counts=0;
			succ=null;
			// A null or empty URL returns null without any connection attempt.
			if (url==null || url.length() <= 0)
			{
				return succ;
			}
			// Only exceptions count as failed attempts; any HTTP response ends the loop, setting
			// succ only for 200. Three refused connections then a 200 return the URL after four
			// tries; five refusals return null.
			while (counts < 5)
			{
				try
				{
					targetUrl=new URL(url);
					connection=(HttpURLConnection) targetUrl.openConnection();
					state=connection.getResponseCode();
					if (state==HttpURLConnection.HTTP_OK)
					{
						succ=connection.getURL().toString();
					}
					connection.disconnect();
				}
				catch (Exception ex)
				{
					counts++;
					continue;
				}
				break;
			}
			return succ;
		}
	}
	
	/**Process running on port.*/
	protected static class PortProcess
	{
		/**Get the PID of the port.
		 * @param port	Port number to check.
		 */
		public static String getPID(String port)
		{
			InputStream is=null;
			PrintStream printStream=null;
			BufferedReader br=null;
			String pid=null;
			try
			{
				// The "/k" shell stays open to take the command written to its input; chcp 437
				// runs first, and three output lines are skipped before reading netstat rows.
				Process process=Runtime.getRuntime().exec("cmd.exe /k chcp 437");
				printStream=new PrintStream(process.getOutputStream());
				printStream.println("netstat -aon|findstr "+port);
				printStream.flush();
				is=process.getInputStream();
				br=new BufferedReader(new InputStreamReader(is));
				//skip 3 lines
				br.readLine();
				br.readLine();
				br.readLine();
				String adr=null;
				String str=null;
				String[] strs=null;
				ArrayList<String> list=new ArrayList<String>();
				while ((str=br.readLine()) != null)
				{
					if (str!=null && !str.equals(""))
					{
						strs=str.split("\\s+");
						list.addAll(Arrays.asList(strs));
						adr=list.get(2);
						int index=adr.indexOf(":");
						if (!(index > 0 && port.equalsIgnoreCase(adr.substring(index+ 1, adr.length()))))
						{
							list.clear();
							continue;
						}
						pid=list.get(list.size()-1);
					}
					else
					{
						list.clear();
					}
					// Reading stops at the first matching row or at the first blank line, in which
					// case pid stays null.
					break;
				}
				list=null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// Ends the shell that "/k" keeps open.
					if (printStream!=null)
					{
						printStream.close();
					}
					if (br!=null)
					{
						br.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return pid;
		}

		public static String getProgramName(String pid)
		{
			InputStream is=null;
			PrintStream printStream=null;
			BufferedReader br=null;
			String programName=null;
			try
			{
				// Same shell approach as getPID, with tasklist rows filtered by the PID text; it
				// returns null when no row's second token equals the PID.
				Process process=Runtime.getRuntime().exec("cmd.exe /k chcp 437");
				printStream=new PrintStream(process.getOutputStream());
				printStream.println("tasklist|findstr "+pid);
				printStream.flush();
				is=process.getInputStream();
				br=new BufferedReader(new InputStreamReader(is));
				// skip 3 lines
				br.readLine();
				br.readLine();
				br.readLine();
				String str=null;
				String[] strs=null;
				// Tasklist lines have no leading spaces, so the first token is the image name,
				// e.g. "java.exe  1234 Console ..." gives "java.exe". findstr matches the PID
				// anywhere in the line, so only the line whose second token equals it counts.
				while ((str=br.readLine()) != null && str!=null && !str.equals(""))
				{
					strs=str.split("\\s+");
					if (strs.length > 1 && strs[1].equals(pid))
					{
						programName=strs[0];
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					// Ends the shell that "/k" keeps open.
					if (printStream!=null)
					{
						printStream.close();
					}
					if (br!=null)
					{
						br.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return programName;
		}

		/**Kill the program.
		 * @param programName	Name of the program.
		 */
		public static void killTask(String programName)
		{
			// Passing an argument array runs Taskkill without a shell; /f forces the kill and /IM
			// selects every process with that image name.
			String[] args={"Taskkill", "/f", "/IM",programName};
			try
			{
				Runtime.getRuntime().exec(args);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args)
	{
		// The constructor does all the work; the window starts hidden and the program goes on in
		// the tray and the monitor thread.
		new ENCServer(args);
	}
}
