-- 数据库、应用用户、表和存储过程（MariaDB，mysql方言）
CREATE DATABASE IF NOT EXISTS nortavik CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'nortavik'@'localhost' IDENTIFIED BY 'nortavik';
GRANT ALL PRIVILEGES ON nortavik.* TO 'nortavik'@'localhost';

USE nortavik;

CREATE TABLE IF NOT EXISTS t_pub_help (
	id BIGINT NOT NULL AUTO_INCREMENT,
	help_id VARCHAR(32),
	help_name VARCHAR(100),
	help_cat_parent INT,
	help_seq INT,
	help_content TEXT,
	KEY (id)
);

CREATE TABLE IF NOT EXISTS t_pub_area (
	area_code VARCHAR(6) PRIMARY KEY,
	area_name VARCHAR(50) NOT NULL,
	parent_code VARCHAR(6)
);

INSERT IGNORE INTO t_pub_area (area_code, area_name, parent_code) VALUES
	('110000', '北京市', NULL),
	('310000', '上海市', NULL),
	('320000', '江苏省', NULL),
	('320100', '南京市', '320000'),
	('320200', '无锡市', '320000'),
	('320500', '苏州市', '320000');

-- 统计区域数：p_parent为空串时统计全部
DROP PROCEDURE IF EXISTS p_count_area;
DELIMITER //
CREATE PROCEDURE p_count_area(IN p_parent VARCHAR(6), OUT p_total INT)
BEGIN
	SELECT COUNT(*) INTO p_total FROM t_pub_area WHERE p_parent = '' OR parent_code = p_parent;
END //
DELIMITER ;
