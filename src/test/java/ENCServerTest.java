/*
 * Tests ENCServer by building it in this JVM, reading its private Swing and AWT fields through
 * reflection, pressing its controls and checking the status label, the tray tooltip and the
 * enabled state of its controls. Some cases start a second JVM: one under xvfb-run to read what it
 * prints, and others through main to press an exit control and check for exit code 0. A local
 * HttpServer drives URLAvailability.isConnect, and real loopback sockets drive PortProcess.getPID
 * and getProgramName. Asynchronous outcomes are waited for with await, which polls a condition and
 * fails once its time runs out.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**Tests the jobs of ENCServer under a display with a system tray, with stubs/ on PATH.*/
public class ENCServerTest
{
	/**
	 * JUnit gives each test a fresh temporary directory here, which holds the child's output file,
	 * the conf file and the script.
	 */
	@TempDir
	Path dir;

	/**Builds ENCServer and presses the exit control named in args[0]; run in a child JVM.*/
	public static void main(String[] args) throws Exception
	{
		// Each child must end within 60 seconds with status 0, so pressing the named control has
		// to end this JVM.
		press(get(new ENCServer(new String[]{"stubs/ENCServer.jar"}),args[0]));
	}

	static Object get(ENCServer server,String name) throws Exception
	{
		// getDeclaredField sees only fields declared on ENCServer itself, not inherited ones, and
		// setAccessible lets the test read private ones; a renamed field throws
		// NoSuchFieldException.
		java.lang.reflect.Field field=ENCServer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(server);
	}

	static String status(ENCServer server) throws Exception
	{
		return ((JLabel)get(server,"lblStatus")).getText();
	}

	static boolean enabled(ENCServer server,String name) throws Exception
	{
		return ((AbstractButton)get(server,name)).isEnabled();
	}

	static void press(Object control)
	{
		// doClick fires a Swing button's listeners on the calling thread; an AWT MenuItem has no
		// doClick, so an ActionEvent whose command is its label is dispatched to it instead.
		if (control instanceof AbstractButton)
		{
			((AbstractButton)control).doClick();
		}
		else
		{
			MenuItem item=(MenuItem)control;
			item.dispatchEvent(new ActionEvent(item,ActionEvent.ACTION_PERFORMED,item.getLabel()));
		}
	}

	static void await(long millis,java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		// The condition is checked before the deadline, so a condition already true passes even
		// with zero millis; each failed try sleeps 500 ms, so a wait can run up to about half a
		// second past its limit.
		long end=System.currentTimeMillis()+millis;
		while (!done.call())
		{
			assertTrue(System.currentTimeMillis() < end,"timed out");
			Thread.sleep(500);
		}
	}

	@Test
	void startShowsStoppedInTray() throws Exception
	{
		ENCServer server=new ENCServer(new String[]{"stubs/ENCServer.jar"});
		TrayIcon tray=(TrayIcon)get(server,"encTray");
		assertTrue(Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(tray));
		assertEquals("ENC Server(stopped)",tray.getToolTip());
		assertFalse(server.isVisible());
		assertEquals("Stopped!",status(server));
		assertTrue(enabled(server,"btnStart"));
		assertFalse(enabled(server,"btnStop"));
		// on a desktop without a system tray it says so and ends
		Path out=dir.resolve("out");
		// xvfb-run -a starts the child on a new virtual display with a free number, where the test
		// expects no system tray; stderr is merged into the same file so the whole output can be
		// compared exactly.
		Process child=new ProcessBuilder("xvfb-run","-a",System.getProperty("java.home")+"/bin/java","-cp",System.getProperty("java.class.path"),"ENCServer","stubs/ENCServer.jar").redirectErrorStream(true).redirectOutput(out.toFile()).start();
		assertTrue(child.waitFor(60,TimeUnit.SECONDS));
		// The captured output is the failure message, so any unexpected text shows in the report.
		assertEquals(0,child.exitValue(),Files.readString(out));
		assertEquals("Not Support System Tray !\n",Files.readString(out));
	}

	@Test
	void trayDoubleClickTogglesAndShowMonitorShows() throws Exception
	{
		ENCServer server=new ENCServer(new String[]{"stubs/ENCServer.jar"});
		TrayIcon tray=(TrayIcon)get(server,"encTray");
		// A click count of 2 with button 1 makes this a double click; sending the same event twice
		// should show and then hide the window.
		MouseEvent click=new MouseEvent(server,MouseEvent.MOUSE_CLICKED,0,InputEvent.BUTTON1_MASK,0,0,2,false,MouseEvent.BUTTON1);
		tray.getMouseListeners()[0].mouseClicked(click);
		assertTrue(server.isVisible());
		tray.getMouseListeners()[0].mouseClicked(click);
		assertFalse(server.isVisible());
		press(get(server,"showMenuItem"));
		assertTrue(server.isVisible());
		// Hides the window again so it does not stay on screen for later tests.
		server.setVisible(false);
	}

	@Test
	void exitButtonAndMenuEndTheProgram() throws Exception
	{
		for (String control : new String[]{"btnExit","exitMenuItem"})
		{
			Process child=new ProcessBuilder(System.getProperty("java.home")+"/bin/java","-cp",System.getProperty("java.class.path"),"ENCServerTest",control).inheritIO().start();
			assertTrue(child.waitFor(60,TimeUnit.SECONDS),control);
			assertEquals(0,child.exitValue(),control);
		}
	}

	@Test
	void isConnectGivesUrlOnlyFor200() throws Exception
	{
		HttpServer http=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		http.createContext("/",exchange ->
		{
			// Only the path /ok gets 200 and every other path gets 404; -1 means the response has
			// no body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok")? 200:404,-1);
			exchange.close();
		});
		http.start();
		String base="http://127.0.0.1:"+http.getAddress().getPort();
		try
		{
			assertEquals(base+"/ok",ENCServer.URLAvailability.isConnect(base+"/ok"));
			assertNull(ENCServer.URLAvailability.isConnect(base+"/midas"));
		}
		finally
		{
			http.stop(0);
		}
		// Once the server is stopped the port refuses connections, so the same URL now gives null.
		assertNull(ENCServer.URLAvailability.isConnect(base+"/ok"));
		assertNull(ENCServer.URLAvailability.isConnect(null));
		assertNull(ENCServer.URLAvailability.isConnect(""));
	}

	@Test
	void startThenStopThroughTheStandIn() throws Exception
	{
		ENCServer server=new ENCServer(new String[]{"stubs/ENCServer.jar"});
		// The list records each status text in the order it is set; CopyOnWriteArrayList lets the
		// thread that sets the label add to it while the test thread reads it.
		List<String> seen=new CopyOnWriteArrayList<String>();
		((JLabel)get(server,"lblStatus")).addPropertyChangeListener("text",e -> seen.add((String)e.getNewValue()));
		// a stop less than a minute ago leaves port 80 in TIME_WAIT, which counts as taken
		await(70000,() -> ENCServer.PortProcess.getPID("80")==null);
		try
		{
			press(get(server,"btnStart"));
			assertFalse(enabled(server,"btnStart"));
			assertFalse(((MenuItem)get(server,"startMenuItem")).isEnabled());
			await(10000,() -> seen.contains("Running !"));
			assertEquals("ENC Server(running)",((TrayIcon)get(server,"encTray")).getToolTip());
			assertTrue(enabled(server,"btnStop"));
			// Stop is clicked later on the event thread because it opens a modal Yes/No dialog,
			// which would block the test thread if clicked from here.
			SwingUtilities.invokeLater(((JButton)get(server,"btnStop"))::doClick);
			JButton[] yes=new JButton[1];
			// Searches every showing window for a Yes button and keeps it in a one-element array,
			// because the lambda can only capture effectively final locals.
			await(5000,() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).anyMatch(w -> (yes[0]=find(w,"Yes"))!=null));
			SwingUtilities.invokeLater(yes[0]::doClick);
			await(40000,() -> seen.contains("Stopped!"));
			// Comparing the whole list shows that no other status appeared between these four.
			assertEquals(Arrays.asList("Starting...","Running !","Stopping...","Stopped!"),seen);
			assertTrue(enabled(server,"btnStart"));
		}
		finally
		{
			// Runs the script with stop whatever the outcome, so nothing stays on port 80 for the
			// next run.
			new ProcessBuilder("stubs/ENC.bat","stop").start().waitFor();
		}
	}

	@Test
	void portProcessFindsTheListenerOfTheExactPort() throws Exception
	{
		// A port that was just bound and closed is very likely free, which gives a port with no
		// listener.
		ServerSocket free=new ServerSocket(0);
		free.close();
		try (ServerSocket socket=new ServerSocket())
		{
			socket.bind(new InetSocketAddress("127.0.0.1",0));
			String pid=ENCServer.PortProcess.getPID(String.valueOf(socket.getLocalPort()));
			assertEquals(String.valueOf(ProcessHandle.current().pid()),pid);
			assertEquals("java",ENCServer.PortProcess.getProgramName(pid));
			assertNull(ENCServer.PortProcess.getPID(String.valueOf(free.getLocalPort())));
		}
		try (ServerSocket socket=new ServerSocket())
		{
			// 18080 contains 8080 as a substring, so a null for 8080 shows that the lookup matches
			// the whole port number.
			socket.bind(new InetSocketAddress("127.0.0.1",18080));
			assertNull(ENCServer.PortProcess.getPID("8080"));
		}
		// the shells that they start end with them
		await(10000,() -> ProcessHandle.current().children().noneMatch(p -> p.info().commandLine().orElse("").contains("cmd.exe")));
	}

	@Test
	void startRefusesABusyPortAndCreatesAMissingConf() throws Exception
	{
		Path bat=dir.resolve("ENC.bat");
		// This script only creates "ran" next to itself, so that file existing shows that Start
		// ran it.
		Files.writeString(bat,"#!/bin/sh\ntouch \"$(dirname \"$0\")/ran\"\n");
		bat.toFile().setExecutable(true);
		try (ServerSocket socket=new ServerSocket())
		{
			socket.bind(new InetSocketAddress("127.0.0.1",0));
			Files.writeString(dir.resolve("monitor.conf"),socket.getLocalPort()+"\n");
			// The jar path points into dir, so the conf file and the script placed there are the
			// ones the server uses.
			ENCServer server=new ENCServer(new String[]{dir+"/ENCServer.jar"});
			press(get(server,"btnStart"));
			assertEquals("Failed to start ENC, port "+socket.getLocalPort()+" is being used by java.",status(server));
			assertEquals(Color.RED,((JLabel)get(server,"lblStatus")).getForeground());
			// Waiting a second before checking gives a wrongly started script time to create its
			// file.
			Thread.sleep(1000);
			assertFalse(Files.exists(dir.resolve("ran")));
			Files.delete(dir.resolve("monitor.conf"));
			press(get(server,"btnStart"));
			// With the conf file gone, Start writes a new one and goes on to the Starting state.
			assertTrue(Files.exists(dir.resolve("monitor.conf")));
			assertEquals("Starting...",status(server));
			await(5000,() -> Files.exists(dir.resolve("ran")));
		}
	}

	@Test
	void killTaskEndsTheProcessesOfThatName() throws Exception
	{
		// The process id in the name keeps it unique, so killTask can only match the sleep started
		// here.
		String name="enckill"+ProcessHandle.current().pid();
		Path sleep=dir.resolve(name);
		Files.copy(Path.of("/bin/sleep"),sleep);
		sleep.toFile().setExecutable(true);
		Process process=new ProcessBuilder(sleep.toString(),"60").start();
		ENCServer.PortProcess.killTask(name);
		assertTrue(process.waitFor(10,TimeUnit.SECONDS));
	}

	/**
	 * Searches the component tree depth first and returns the first JButton with this exact text,
	 * or null.
	 */
	static JButton find(Container container,String text)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JButton && text.equals(((JButton)child).getText()))
			{
				return (JButton)child;
			}
			JButton button=(child instanceof Container)? find((Container)child,text):null;
			if (button!=null)
			{
				return button;
			}
		}
		return null;
	}
}
