package report;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

/**
 * <p>Reporte es una clase para visualisar
 * reportes en frameworks Java y visualizarlos en un JFrame.</p>
 * 
 * Permite la visualizacion multiplataforma e independiente de impresoras.
 */
public class Reporte extends JFrame
{
	/**
	 * This only prints a name and exits.
	 */
	public static void main( String[] args ){
		System.out.println( "g-iReport" );
		System.exit( 0 );
	}
	
	private Connection conexion = null;
	private HashMap<String,Object> parametros;
	
	/**
	 * Establece una imagen como icono de la ventana de reportes.
	 * @param ruta_de_la_imagen * La ruta del package de la imagen
	 */
	public void setIcono(String ruta_de_la_imagen){		
		// A path without a leading '/' is looked up relative to the report package; a missing
		// image leaves the icon unchanged.
		if (Reporte.class.getResource(ruta_de_la_imagen) !=null){
			this.setIconImage(Toolkit.getDefaultToolkit().getImage(Reporte.class.getResource(ruta_de_la_imagen)));
		}	
	}
	
	/**
	 * Establece una conexion con una base de datos establecida.
	 * @param conexion La conexion a la base de datos establecida.
	 */
	public void setConexion( Connection conexion ){
		this.conexion = conexion;
	}
	
	/**
	 * Asigna un parametro Objeto al reporte.
	 * @param nombre_del_parametro El nombre declarado del parametro en el archivo jasper.
	 * @param objeto El objeto que se vincurá al parametro del reporte.
	 */
	public void setParametro( String nombre_del_parametro,Object objeto ){
		// The map is created on first use, so parametros stays null if no parameter was ever set.
		if ( parametros == null )
			parametros = new HashMap<>();
		parametros.put( nombre_del_parametro,objeto );
	}
	
	/**
	 * Imprime un reporte de un archivo .jasper que se encuentre en la carpeta 
	 * reportes de la carpeta raiz del proyecto.
	 * @param nombre_o_ruta_del_reporte El nombre que se le asignó el archivo jasper,
	 * por ejemplo, si existe reportes/first.jasper en el proyecto, el atributo únicamente
	 * pediria el nombre del parametro: 'first'.
	 */
	public void imprimir( String nombre_o_ruta_del_reporte ){
		// Resolved against the working directory, so "first" becomes <working
		// dir>/reportes/first.jasper; '/' is swapped for the platform separator.
		String rutaReporte = new File( "reportes/"+nombre_o_ruta_del_reporte+".jasper" ).getAbsolutePath().replace( '/',File.separatorChar );		
		try {
			if ( conexion == null ){
				JOptionPane.showMessageDialog( null,"Se necesita una conexión para generar el reporte "+nombre_o_ruta_del_reporte,"Sin conexion",JOptionPane.ERROR_MESSAGE );
				return;
			} if ( conexion.isClosed() ){
				JOptionPane.showMessageDialog( null,"Error de conexión en la base de datos, verifique las credenciales o configuraciones"+nombre_o_ruta_del_reporte,"Sin conexion",JOptionPane.ERROR_MESSAGE );
				return;
			} if ( !new File( rutaReporte ).canRead() ){
				JOptionPane.showMessageDialog( null,"No se encuentra el archivo JASPER en la ruta "+nombre_o_ruta_del_reporte,"Error de lectura",JOptionPane.ERROR_MESSAGE );
				return;
			}
			
			System.out.println( "Imprimiendo "+rutaReporte );
			JasperPrint informe = JasperFillManager.fillReport( rutaReporte,parametros,conexion );
			if ( informe != null ){
				JRViewer viewer = new JRViewer( informe );
				viewer.setOpaque( true );
				viewer.setVisible( true );
				viewer.setFitPageZoomRatio();
				setSize( 1024,768 );
				getContentPane().add( viewer );
				
				if ( parametros != null ){
					// The "titulo" parameter, when present, must be a String or the cast throws
					// ClassCastException.
					String titu = (String)parametros.get( "titulo" );
					if ( titu != null )
						setTitle( titu );
				}
				
				setVisible( true );
				
				@SuppressWarnings("serial")
				ActionListener accionEscape = new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e){
						dispose();
					}
				};
				// Escape closes this window.
				getRootPane().registerKeyboardAction( accionEscape,KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE,0 ),JComponent.WHEN_IN_FOCUSED_WINDOW );
			}
		} catch ( JRException | HeadlessException | SQLException e1 ){
			JOptionPane.showMessageDialog( null, "Hubo un error: "+e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE );
			e1.printStackTrace();
		}
		// Reached after a report is shown or an error is caught, but not after the early returns
		// above; the connection is then closed, so a new one must be set before the next call.
		try {
			conexion.close();
		} catch ( SQLException e ){
			e.printStackTrace();
		}
	}
}
