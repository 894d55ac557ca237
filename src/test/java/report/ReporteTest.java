/*
 * Tests Reporte with JUnit 4. The report template is compiled once before all tests, and each test
 * opens its own in-memory H2 database. Successful printing is checked on the frame itself. Error
 * cases run imprimir on a second thread and poll for the error dialog, closing it and returning
 * its title. A last test runs Reporte's main in a new JVM.
 */
package report;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.swing.JRViewer;

public class ReporteTest
{
	/**
	 * Counter appended to each database name so every connection gets a separate in-memory
	 * database: the first call uses prueba0, the next prueba1.
	 */
	private static int bases = 0;
	
	@BeforeClass
	public static void compilar() throws Exception {
		JasperCompileManager.compileReportToFile( "reportes/first.jrxml","reportes/first.jasper" );
	}
	
	private static Connection conexion( boolean conTabla ) throws Exception {
		Connection conexion = DriverManager.getConnection( "jdbc:h2:mem:prueba"+( bases++ ) );
		if ( conTabla )
			conexion.createStatement().execute( "CREATE TABLE personas( id INT,nombre VARCHAR(50) ); INSERT INTO personas VALUES ( 1,'Ana' )" );
		return conexion;
	}
	
	/** Llama a imprimir en otro hilo y devuelve el titulo del dialogo que muestra, tras cerrarlo. */
	private static String dialogo( Reporte reporte,String nombre ) throws Exception {
		// imprimir runs on its own thread so this thread stays free to find and dispose the
		// dialog. The join below expects imprimir to return once the dialog is gone.
		Thread hilo = new Thread( () -> reporte.imprimir( nombre ) );
		hilo.start();
		// Polls up to 200 times at 50 ms, about ten seconds, for a showing JDialog.
		for ( int i = 0; i < 200; i++ ){
			for ( Window ventana : Window.getWindows() )
				if ( ventana instanceof JDialog && ventana.isShowing() ){
					ventana.dispose();
					hilo.join( 5000 );
					assertFalse( hilo.isAlive() );
					return ((JDialog)ventana).getTitle();
				}
			Thread.sleep( 50 );
		}
		// fail throws, so the return below only satisfies the compiler.
		fail( "No se mostro ningun dialogo" );
		return null;
	}
	
	@Test
	public void muestraElReporte() throws Exception {
		Connection conexion = conexion( true );
		Reporte reporte = new Reporte();
		reporte.setConexion( conexion );
		reporte.setParametro( "titulo","Personas" );
		reporte.imprimir( "first" );
		assertTrue( reporte.isVisible() );
		assertEquals( "Personas",reporte.getTitle() );
		assertTrue( reporte.getContentPane().getComponent( 0 ) instanceof JRViewer );
		// The test expects imprimir to have closed the connection once the report is shown.
		assertTrue( conexion.isClosed() );
		
		// Fires the root pane's Escape key binding directly, with no event, and expects it to
		// dispose the frame.
		reporte.getRootPane().getActionForKeyStroke( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE,0 ) ).actionPerformed( null );
		assertFalse( reporte.isDisplayable() );
	}
	
	@Test
	public void erroresMuestranUnDialogo() throws Exception {
		Reporte reporte = new Reporte();
		assertEquals( "Sin conexion",dialogo( reporte,"first" ) );
		
		Connection cerrada = conexion( true );
		cerrada.close();
		reporte.setConexion( cerrada );
		assertEquals( "Sin conexion",dialogo( reporte,"first" ) );
		
		// A fresh connection with the table, so only the missing report name can cause this error.
		reporte.setConexion( conexion( true ) );
		assertEquals( "Error de lectura",dialogo( reporte,"no_existe" ) );
		
		Connection sinTabla = conexion( false );
		reporte.setConexion( sinTabla );
		assertEquals( "ERROR",dialogo( reporte,"first" ) );
		// Even when filling fails, the connection is expected to be closed and no frame shown.
		assertTrue( sinTabla.isClosed() );
		assertFalse( reporte.isVisible() );
	}
	
	@Test
	public void setIcono() {
		Reporte reporte = new Reporte();
		// A resource path that does not resolve leaves the icon null. The second path is an image
		// inside the JasperReports jar.
		reporte.setIcono( "/no/existe.png" );
		assertNull( reporte.getIconImage() );
		reporte.setIcono( "/net/sf/jasperreports/view/images/jricon.GIF" );
		assertNotNull( reporte.getIconImage() );
	}
	
	@Test
	public void mainImprimeElNombre() throws Exception {
		// Starts Reporte's main in a new JVM with the same java binary and class path, then checks
		// its first output line and its exit code.
		Process proceso = new ProcessBuilder( System.getProperty( "java.home" )+File.separator+"bin"+File.separator+"java","-cp",System.getProperty( "java.class.path" ),"report.Reporte" ).start();
		BufferedReader salida = new BufferedReader( new InputStreamReader( proceso.getInputStream() ) );
		assertEquals( "g-iReport",salida.readLine() );
		assertEquals( 0,proceso.waitFor() );
	}
}
