/*
 * Starts the Spring context, then clears client records dated before today and resets the employee
 * statistics fields, using the service beans taken from the started context. It also declares
 * three beans: a CORS setup open to every path, origin, method and header; a Tomcat factory that
 * adds an extra HTTP connector; and a RestTemplate built from Boot's builder.
 */
package q5;

import org.apache.catalina.connector.Connector;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import q5.service.ClientService;
import q5.service.UserService;

@SpringBootApplication
public class QmsApplication {

    /**
     * Filled from the http-connect.port property; the placeholder has no default, so startup fails
     * if the property is absent.
     */
    @Value("${http-connect.port}")
    private int httpPort;

    public static void main(String[] args) throws InterruptedException {
        ConfigurableApplicationContext context = SpringApplication.run(QmsApplication.class, args);
        System.out.println("\n\n\n\n\nЗАПУСК Q5 ПРОШЕЛ УСПЕШНО!\n\n\n\n\nЗАПУСК Q5 ПРОШЕЛ УСПЕШНО!\n\n\n\n\nЗАПУСК Q5 ПРОШЕЛ УСПЕШНО!" +
                "\n\n\n\n\nЗАПУСК Q5 ПРОШЕЛ УСПЕШНО!\n\n\n\n\nЗАПУСК Q5 ПРОШЕЛ УСПЕШНО!\n\n\n\n\nЗАПУСК Q5 ПРОШЕЛ УСПЕШНО!");

        // Runs only after SpringApplication.run has returned, so every bean is built; the cleanup
        // happens once per process start.
        cleanClientsAndUserStatisticsForYesterday(context);

        context.registerShutdownHook();
    }

    private static void cleanClientsAndUserStatisticsForYesterday(ConfigurableApplicationContext  context) {
        ClientService clientService = context.getBean(ClientService.class);
        UserService userService = context.getBean(UserService.class);

        clientService.deleteAllForDateLessToday();
        userService.clearFieldsForMonitoringStatistics(); // очистить поля для сбора статистики для сотрудников
    }

    @Bean
    public WebMvcConfigurer corsConfigurer() {
        return new WebMvcConfigurer() {
            @Override
            public void addCorsMappings(CorsRegistry registry) {
                registry.addMapping("/**")
                        .allowedMethods("*")
                        .allowedHeaders("*")
                        .allowedOrigins("*");
            }
        };
    }

    @Bean
    public ServletWebServerFactory servletWebServerFactory(){
        TomcatServletWebServerFactory tomcatFactory = new TomcatServletWebServerFactory();
        // The factory keeps its default connector and adds this one, so the server listens on both
        // that port and httpPort.
        tomcatFactory.addAdditionalTomcatConnectors(createHttpConnector());
        return tomcatFactory;
    }

    private Connector createHttpConnector() {
        // Uses the non-blocking HTTP/1.1 protocol handler; httpPort has been injected by the time
        // this factory bean method runs.
        Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
         connector.setPort(httpPort);
        return connector;
    }

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder) {
        return builder.build();
    }

}
